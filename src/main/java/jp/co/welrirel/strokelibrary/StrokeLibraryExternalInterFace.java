/*
 * Loads a Java-serialized file, expects its first object to be a DbHistoryList, and returns that
 * object's operation list, logging progress to standard output while DEBUG is true.
 */
package jp.co.welrirel.strokelibrary;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import jp.co.welrirel.android.common.DbHistoryList;
import jp.co.welrirel.psnb.hwcanvas.Operation;

/**
 * 外部向けインターフェースクラス
 */
public class StrokeLibraryExternalInterFace {

    /**
     * デバッグモードフラグ
     */
    public static final boolean DEBUG = true;

    /**
     * ストロークデータファイルを読み込みます.
     * @param aFilePath 読み込むファイルのパス
     * @return 操作履歴リスト(パスが空の場合はnull)
     * @throws Exception 読み込みに失敗した場合
     */
    public static ArrayList<Operation> readStrokeData(String aFilePath) throws Exception {

        if (DEBUG) System.out.println("[java][StrokeLibraryExternalInterFace]readStrokeData() start");
        if (DEBUG) System.out.println("[java][StrokeLibraryExternalInterFace]readStrokeData() aFilePath[" + aFilePath + "]");

        // Only the empty string returns null early; a null path throws NullPointerException here,
        // before any file is opened.
        if (aFilePath.equals("")) {
            if (DEBUG) System.out.println("[java][StrokeLibraryExternalInterFace]readStrokeData() [error] File Not Found aFilePath[" + aFilePath + "]");
            return null;
        }
        ArrayList<Operation> opHistoryList = null;
        // Try-with-resources closes the object stream and then the file stream, whether reading
        // succeeds or fails.
        try (FileInputStream aFileStream = new FileInputStream(aFilePath);
                ObjectInputStream ainStream = new ObjectInputStream(aFileStream)) {
            // If the first object is of any other class, a ClassCastException is raised, then
            // caught and rethrown below.
            DbHistoryList historyList = (DbHistoryList)ainStream.readObject();
            opHistoryList = historyList.getOpHistoryList();
        } catch (Exception iExc) {
            opHistoryList = null;
            iExc.printStackTrace();
            // The stack trace is printed and the failure still reaches the caller, so this branch
            // never returns null.
            throw iExc;
        }
        if (DEBUG) System.out.println("[java][StrokeLibraryExternalInterFace]readStrokeData() end");
        return opHistoryList;
    }
}
