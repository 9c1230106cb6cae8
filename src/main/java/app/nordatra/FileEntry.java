/*
 * A serializable record of one file: its size in bytes, name, path and a kind code.
 */
package app.nordatra;

import java.io.Serializable;

public final class FileEntry implements Serializable {
    public long length;       // ファイルサイズ
    public String name;
    public String path;
    public int kind;
}
