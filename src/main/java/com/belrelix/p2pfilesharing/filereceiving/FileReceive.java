/*
 * Record of one received file, holding its name, the folder it was saved in and the receive date
 * as text. Gson fills these fields by name when FileReceiveReader parses the saved list.
 */
package com.belrelix.p2pfilesharing.filereceiving;

public class FileReceive {
   private String mFileName;
   private String mReceivedDate;
   private String mFullPath;

    public FileReceive(String strFileName, String strFullPath, String strReceivedDate)
    {
        mFileName = strFileName;
        mReceivedDate = strReceivedDate;
        mFullPath = strFullPath;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public String getReceivedDate()
    {
        return mReceivedDate;
    }

    public String getFullPath()
    {
        return mFullPath;
    }
}
