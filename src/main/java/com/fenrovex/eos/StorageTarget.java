/*
 * Storage scope choices: all storages, the current one, or a target one.
 */
package com.fenrovex.eos;

public enum StorageTarget
{
    EOS_STORAGE_ALL,
    EOS_STORAGE_CURRENT,
    EOS_STORAGE_TARGET;
}
