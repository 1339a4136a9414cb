// Stand-in for Nuance SpeechKit's SpeechError (com.nuance.nmdp.speechkit), which no registry serves.
package com.nuance.nmdp.speechkit;

public class SpeechError {
}
