// Stand-in for Nuance SpeechKit's Prompt (com.nuance.nmdp.speechkit), which no registry serves: a
// sound that a recognizer plays at a recording event.
package com.nuance.nmdp.speechkit;

public class Prompt {
}
