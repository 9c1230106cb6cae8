/*
 * Callback that receives a command once it finishes, either on the executing thread or on the
 * command's handler.
 */
package com.fenrovex.eos;

interface EOSCommandCompletion {
    void commandCompletion(final EOSCommand mCommand);
}
