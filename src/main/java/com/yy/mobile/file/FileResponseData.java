/*
 * Raw bytes produced by performRequest, which FileDispatcher passes on to parseDataToResponse.
 */
package com.yy.mobile.file;

public interface FileResponseData {
    byte[] getData();
}
