/*
 * Stand-in for the native library CATwebnative that the install page puts into the browser's VM.
 * The startup only loads it; it holds nothing.
 */
void CATwebnative_stub(void) {}
