/*
 * Parsing contract that ALIPLParse implements. Each call returns an ALIPLError, and parsed data
 * comes back in element 0 of the passed array.
 */
package com.fenrovex.ALIPL;

public interface IALIPLParser {
    ALIPLError ParseByALCIOS(byte[] src, IALIPLExifData[] iExifData, long fileSize);

    ALIPLError ParseByALCIOSFromFullPath(String filePath, IALIPLExifData[] iExifData);

    ALIPLError DeleteGPSInfoByALCIOS(String filePath);
}
