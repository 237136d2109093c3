/*
 * Builds a text-entry AlertDialog that turns the typed name into a shell file operation. The
 * constructor registers the buttons through init. initMode must then be called before the dialog
 * is created, because it supplies the target file, the EditText the OK handler reads and the mode
 * that picks both the title and the command. On OK the input is joined to the file's path and run
 * through Shell as mv, touch or mkdir with quoted arguments. OK, Cancel and a back-key cancel all
 * end by calling the listener's onInputFinish.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.MyFile;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils.FileUtils;
import com.samsung.android.FactoryTestLauncher.addons.Shell.Shell;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

/**
 * 文字入力ダイアログ
 */
public class StringInputDialog extends AlertDialog.Builder {
    private final String CLASS_NAME = "StringInputDialog";

    private Context mContext;
    /**
     * Called after every OK, Cancel or cancel, so a null listener would throw on any of them.
     */
    private OnInputFinishListener mOnInputFinishListener;
    private MyFile mFile;
    private EditText mEtInput;
    /**
     * Set through initMode and read by the OK handler to pick the command.
     */
    private int mnCurMode;
    
    /**
     * コンストラクタ<br>
     * リスナのセットを追加
     * 
     * @param context コンテキスト
     * @param oifl 文字入力終了時のリスナ
     */
    public StringInputDialog(Context context, OnInputFinishListener oifl) {
        super(context);
        mContext = context;
        mOnInputFinishListener = oifl;
        
        init();
    }
    
    /**
     * 初期化<br>
     * 初期化
     */
    public void init() {
        // Field initialisers run before the constructor body, so mPositiveButtonListener is
        // already set here; initMode registers it again.
        setPositiveButton("ok", mPositiveButtonListener);

        setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FTLUtil.log_i(CLASS_NAME, "onClick", "input cancel");
                mOnInputFinishListener.onInputFinish();
                return;
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A dismissal by the back key comes here instead of through the Cancel button and
                // reports the same finish event.
                FTLUtil.log_i(CLASS_NAME, "onClick", "input cancel");
                mOnInputFinishListener.onInputFinish();
                return;
            }
        });
    }
    
    /**
     * 表示モード初期化<br>
     * 文字入力ダイアログのモード別初期化を行う
     * 
     * @param file 現在のファイル
     * @param mode 表示モード
     * @param editText 入力用
     */
    public void initMode(MyFile file, int mode, EditText editText) {
        mFile = file;
        setView(editText);
        mEtInput = editText;
        setCurMode(mode);
        setPositiveButton("ok", mPositiveButtonListener);
    }
    
    /**
     * 決定ボタンリスナ<br>
     * 現在のモードによる処理を行う（7:名前変更、8:新規ファイル、9:新規フォルダ）
     */
    private DialogInterface.OnClickListener mPositiveButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // getInput and getCurFilePath dereference mEtInput and mFile, so initMode must have
            // run first.
            String input = getInput();
            if (getCurMode() == FileUtils.MYFILES_MODE_FILE_RENAME) {
                FTLUtil.log_i(CLASS_NAME, "onClick", "rename mode - input : " + input);

                String before = getCurFilePath();
                String after = getCurFilePath().substring(0, getCurFilePath().lastIndexOf('/')) + "/" + input;

                FTLUtil.log_i(CLASS_NAME, "onClick", "old file : " + before);
                FTLUtil.log_i(CLASS_NAME, "onClick", "new file : " + after);
                // Each path is quoted separately, so spaces in either name don't split the mv
                // arguments.
                Shell.getInstance().shell("mv " + quoteArg(before) + " " + quoteArg(after));
            } else if (getCurMode() == FileUtils.MYFILES_MODE_FILE_NEW_FILE) {
                FTLUtil.log_i(CLASS_NAME, "onClick", "new file - input : " + input);

                // The current file is used as the parent, so the new file and new folder modes
                // expect it to be a directory.
                String newfile = getCurFilePath() + "/" + input;
                Shell.getInstance().shell("touch " + quoteArg(newfile));
            } else if (getCurMode() == FileUtils.MYFILES_MODE_FILE_NEW_FOLDER) {
                FTLUtil.log_i(CLASS_NAME, "onClick", "new folder - input : " + input);

                String newfolder = getCurFilePath() + "/" + input;
                Shell.getInstance().shell("mkdir " + quoteArg(newfolder));
            }

            // Reached for every mode, including any other value, which runs no command.
            mOnInputFinishListener.onInputFinish();
            return;
        }
    };

    /**
     * シェル引数のクォート<br>
     * 文字列を単一引用符で囲み、一つの引数として扱われるようにする
     * 
     * @param arg 引数
     * @return クォート済み引数
     */
    private static String quoteArg(String arg) {
        // Closes the quote, adds an escaped quote and reopens it, so O'Brien becomes 'O'\''Brien',
        // which the shell reads as one word.
        return "'" + arg.replace("'", "'\\''") + "'";
    }
    
    /**
     * 文字入力完了LISTENER<br>
     * 文字入力完了LISTENER
     */
    public interface OnInputFinishListener {
        public void onInputFinish();
    }
    
    /**
     * 現在の文字入力内容の取得<br>
     * 現在の文字入力内容の取得<br>
     * 
     * @return 現在の文字入力内容
     */
    public String getInput() {
        return mEtInput.getText().toString();
    }
    
    /**
     * 現在モードの取得<br>
     * 選択ファイルに対して実施するモードの取得
     * 
     * @return 現在のモード
     */
    public int getCurMode() {
        return mnCurMode;
    }
    
    /**
     * 実行モードの指定<br>
     * 実行モードの指定
     * 
     * @param mode 実行モード
     */
    public void setCurMode(int mode) {
        FTLUtil.log_d(CLASS_NAME, "setCurMode", mode + "");
        mnCurMode = mode;

        // Any other mode value keeps whatever title was set before.
        if (mnCurMode == FileUtils.MYFILES_MODE_FILE_RENAME) {
            setTitle("Rename");
        } else if (mnCurMode == FileUtils.MYFILES_MODE_FILE_NEW_FILE) {
            setTitle("New File");
        } else if (mnCurMode == FileUtils.MYFILES_MODE_FILE_NEW_FOLDER) {
            setTitle("New Folder");
        }
    }
    
    /**
     * 現在選択ファイルのフルパス取得<br>
     * 現在選択ファイルのフルパス取得
     * 
     * @return 現在選択ファイルのフルパス
     */
    public String getCurFilePath() {
        return mFile.getPath();
    }
}
