/*
 * Shows a text file one page at a time, with each page as many lines as fit in the text view. On
 * create, the view is filled with filler lines. After the first global layout, the number of
 * visible lines is measured, and the file is then read directly or through a shell `cat` and cut
 * into pages in mArrTxtContents. Paging, the page dialog and search all read and write the current
 * page as the 1-based number shown in mTvCurPage. mStrPrivSearch holds the last keyword, so a
 * repeated search continues after the current page and page moves keep the blue highlight.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils.FileUtils;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.view.MovePageDialog;
import com.samsung.android.FactoryTestLauncher.addons.Shell.Shell;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class TxtViewerActivity extends Activity {
	private static final String CLASS_NAME = "TxtViewerActivity";
	
	private TextView mTvTitle;
	private TextView mTvTextViewer;
	private TextView mTvCurPage;
	private TextView mTvLastPage;
	private EditText mEtSearch;

	private Button mBtnGoNextPage;
	private Button mBtnGoPrivPage;
	private Button mBtnSearch;

	/**
	 * Lines per page, set once after the first layout and zero before that.
	 */
	private int mnMaxLine;

	/**
	 * Last searched keyword. While it is non-empty, every page move re-highlights it. Pressing
	 * search with an empty box clears it.
	 */
	private String mStrPrivSearch = "";

	/**
	 * Pages of text, where index 0 is page 1. Filled once by openTxtFile or openTxtFileFromShell,
	 * each of which always adds at least one entry.
	 */
	private ArrayList<String> mArrTxtContents = new ArrayList<String>();

	private MovePageDialog mMovePageDialog;

	private HorizontalScrollView mHsvTextViewScroll;

	private HorizontalScrollView mHsvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfiles_text_viewer);

		init();

	}

	public void init() {
		mTvTitle = (TextView) findViewById(R.id.textviewer_path_tv);
		mTvTextViewer = (TextView) findViewById(R.id.textviewer_tv);

		mTvCurPage = (TextView) findViewById(R.id.curpage_tv_txtviewer);
		mTvLastPage = (TextView) findViewById(R.id.lastpage_tv_txtviewer);

		mEtSearch = (EditText) findViewById(R.id.search_et_txtviewer);
		mBtnSearch = (Button) findViewById(R.id.search_btn_txtviewer);
		mBtnGoPrivPage = (Button) findViewById(R.id.goleft_txtviewer_btn);
		mBtnGoPrivPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goPrivPage();
			}
		});

		mBtnGoNextPage = (Button) findViewById(R.id.goright_txtviewer_btn);
		mBtnGoNextPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goNextPage();
			}
		});

		mBtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty box also clears the stored keyword, so later page moves stop
				// highlighting.
				if ("".equalsIgnoreCase(mEtSearch.getText().toString())) {
					Toast.makeText(TxtViewerActivity.this,
							"Please enter a keyword", Toast.LENGTH_SHORT)
							.show();
					mStrPrivSearch = "";
				} else {
					search(mEtSearch.getText().toString());
				}

			}
		});

		mTvCurPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FTLUtil.log_d(CLASS_NAME, "onGlobalLayout", "page : "
						+ String.valueOf(mTvCurPage));

				mMovePageDialog.show();
				mMovePageDialog.setCurPage(mTvCurPage.getText().toString());
			}
		});

		Intent intent = getIntent();
		final String strFilePath = (String) intent
				.getSerializableExtra("FILE_PATH");

		mTvTitle.setText(strFilePath);

		mHsvTitle = (HorizontalScrollView) findViewById(R.id.title_horiscrollview);
		// Scrolls the title fully right so the end of a long path stays visible, after a 100 ms
		// delay.
		mHsvTitle.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHsvTitle.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 100);

		// No pages are loaded yet, so the dialog starts with a page count of 0. The count is set
		// again with setNuMOfPage once the file is read.
		mMovePageDialog = new MovePageDialog(TxtViewerActivity.this, String
				.valueOf(mArrTxtContents.size()));
		mMovePageDialog.setDialogResult(new MovePageDialog.OnMovePageDialogResult() {

			@Override
			public void finish(String strAction, int nPage) {
				if (strAction.equals("MOVE")) {
					// The dialog gives a 1-based page, so index nPage - 1 is shown. Unlike
					// goSearchPage, this does not re-apply the highlight.
					mTvTextViewer.setText(mArrTxtContents.get(nPage - 1));
					mTvCurPage.setText(nPage + "");
				}
			}
		});

		/*
		 * Filler text so the layout can measure how many lines fit on a page
		 */
		StringBuilder sbTextViewer = new StringBuilder();
		// Page size is measured on these lines, so it cannot exceed the filler's own line count.
		for (int i = 0; i < 100; i++) {
			sbTextViewer.append("?\n");
		}

		mTvTextViewer.setText(sbTextViewer.toString());

		mHsvTextViewScroll = (HorizontalScrollView) findViewById(R.id.textviewer_hsv);
		mHsvTextViewScroll.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removed first so the file is loaded only once. Each later layout pass
						// would otherwise append all pages to mArrTxtContents again.
						mHsvTextViewScroll.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						FTLUtil.log_d(CLASS_NAME, "onGlobalLayout", "start");

						mnMaxLine = getMaxLineInTextView();
						FTLUtil.log_d(CLASS_NAME, "onGlobalLayout", "MaxLine : "
								+ mnMaxLine);

						// open file
						if (strFilePath
								.contains(FileUtils.EXTERNEL_STORAGE_DIRECTORY)) {
							// Paths containing the external storage directory are read with
							// FileReader; any other path goes through the shell.
							openTxtFile(strFilePath, mnMaxLine);
						} else {
							openTxtFileFromShell(strFilePath, mnMaxLine);
						}
					}
				});
	}

	public int getMaxLineInTextView() {
		int nHeight = mTvTextViewer.getHeight();

		int nScrollY = mTvTextViewer.getScrollY();

		Layout layout = mTvTextViewer.getLayout();

		int nFirst = layout.getLineForVertical(nScrollY);
		int nLast = layout.getLineForVertical(nScrollY + nHeight);

		FTLUtil.log_d(CLASS_NAME, "onGlobalLayout", "first :  " + nFirst
				+ " last : " + nLast);
		return nLast;
	}

	/**
	 * Each line of `cat` output becomes one entry, and every nMax entries are joined into one
	 * page. No separator is added between them. Example: 10 lines with nMax 4 give pages of 4, 4
	 * and 2 lines. When the count is an exact multiple of nMax, the final add leaves an empty last
	 * page. The final add means get(0) always has a page to return.
	 */
	public boolean openTxtFileFromShell(String strFilePath, int nMax) {
		Shell shell = Shell.getInstance();
		String[] res;
		String cmd;
		cmd = "cat "+ quoteShellArgument(strFilePath);
		res = shell.shell(cmd);
		
		int nCount = 0;

		FTLUtil.log_d(CLASS_NAME, "openTxtFileFromShell", "len : " + res.length);
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<res.length; i++){
			nCount++;
			buffer = buffer.append(res[i]);

			if(nCount >= nMax){
				mArrTxtContents.add(buffer.toString());
				buffer = new StringBuffer();
				nCount = 0;
			}
		}
		mArrTxtContents.add(buffer.toString());

		FTLUtil.log_d(CLASS_NAME, "openTxtFileFromShell", "size : " + mArrTxtContents.size());

		mTvTextViewer.setText(mArrTxtContents.get(0));
		
		mTvCurPage.setText("1");
		mTvLastPage.setText(mArrTxtContents.size() + "");
		
		mMovePageDialog.setNuMOfPage(String.valueOf(mArrTxtContents.size()));
		
		return true;
	}


	private static String quoteShellArgument(String strArg) {
		// Wraps the path in single quotes and turns each embedded quote into '\'' (close, escaped
		// quote, reopen), so the shell sees one literal argument. Example: a'b becomes 'a'\''b'.
		return "'" + strArg.replace("'", "'\\''") + "'";
	}

	public boolean openTxtFile(String strFilePath, int nMax) {
		FileReader fileReader;
		BufferedReader bufferReader;

		try {
			String strLine;
			int nCount;
			
			// readLine strips line endings, so "\n" is appended again for each line. A page is
			// flushed when nCount reaches nMax.
			fileReader = new FileReader(strFilePath);
			// 입력 버퍼 생성
			bufferReader = new BufferedReader(fileReader);

			nCount = 0;
			StringBuffer buffer = new StringBuffer();

			while ( (strLine = bufferReader.readLine()) != null) {
				nCount++;
				buffer = buffer.append(strLine + "\n");
				if (nCount == nMax) {
					mArrTxtContents.add(buffer.toString());
					buffer = new StringBuffer();
					nCount = 0;
				}
			}

			bufferReader.close();
			fileReader.close();
			// Adds the leftover lines as the last page, or an empty page if the line count divided
			// evenly.
			mArrTxtContents.add(buffer.toString());

		} catch (Exception e) {
			// Pages read before the failure are kept. An empty page is added only when nothing was
			// read, so get(0) below cannot fail.
			e.printStackTrace();
			// A file that cannot be read shows one empty page, as on the shell's path.
			if (mArrTxtContents.isEmpty()) {
				mArrTxtContents.add("");
			}
		}

		FTLUtil.log_d(CLASS_NAME, "openTxtFile", "size : " + mArrTxtContents.size());

		mTvTextViewer.setText(mArrTxtContents.get(0));
		mTvCurPage.setText("1");
		mTvLastPage.setText(mArrTxtContents.size() + "");
		mMovePageDialog.setNuMOfPage(String.valueOf(mArrTxtContents.size()));
		return true;
	}

	public void goPrivPage() {
		// The page number is parsed from the label. goSearchPage ignores out-of-range pages, so
		// pressing previous on page 1 does nothing.
		int nPage = Integer.parseInt(mTvCurPage.getText().toString()) - 1;
		FTLUtil.log_d(CLASS_NAME, "goPrivPage", "page : " + nPage);
		goSearchPage(nPage, mStrPrivSearch);
	}

	public void goNextPage() {
		int nPage = Integer.parseInt(mTvCurPage.getText().toString()) + 1;
		FTLUtil.log_d(CLASS_NAME, "goPrivPage", "page : " + nPage);
		goSearchPage(nPage, mStrPrivSearch);

	}

	/**
	 * Valid pages run from 1 to the page count. Any other value leaves the view unchanged.
	 */
	public void goSearchPage(int nCurPage, String strSearch) {
		if (nCurPage <= 0 || nCurPage > mArrTxtContents.size()) {
			return;
		} else {
			mTvTextViewer.setText(mArrTxtContents.get(nCurPage - 1));
			mTvCurPage.setText(nCurPage + "");

			if (strSearch == null || "".equals(strSearch)) {

			} else {
				highlightTextView(strSearch);
			}

			FTLUtil.log_d(CLASS_NAME, "goSearchPage", "");
		}
	}

	public void search(String strSearch) {
		int nStartPage;

		// A repeated keyword, compared ignoring case, searches from the page after the current
		// one. A new keyword is stored and searches from page 1.
		if (mStrPrivSearch.equalsIgnoreCase(strSearch)) {
			// 같은 검색이면, 다음페이지부터 찾는다.
			nStartPage = Integer.parseInt(mTvCurPage.getText().toString());
			nStartPage += 1;
			FTLUtil.log_d(CLASS_NAME, "search", "equal priv page");
		} else {
			// 다른 검색이면, 처음 페이지부터 찾는다.
			nStartPage = 1;

			mStrPrivSearch = strSearch;
			FTLUtil.log_d(CLASS_NAME, "search", "not equal priv page");
		}

		FTLUtil.log_d(CLASS_NAME, "search", "startpage : " + nStartPage);
		searchTextInPage(nStartPage, strSearch);
	}

	/**
	 * Scans forward from the start page to the end without wrapping and shows the first page whose
	 * text contains the keyword, matching case exactly. Example: starting at page 3 of 5 checks
	 * indices 2, 3 and 4. If the start page is past the end, the loop never runs and the toast
	 * appears.
	 */
	public boolean searchTextInPage(int nStartPage, String strSearch) {
		boolean bReturn = false;
		int nFindWordPage = nStartPage - 1;
		String strPageContent;
		while (nFindWordPage < mArrTxtContents.size()) {
			strPageContent = mArrTxtContents.get(nFindWordPage);
			int idx = strPageContent.indexOf(strSearch);

			// 발견했을때
			if (idx >= 0) {
				bReturn = true;
				// Converts the 0-based index into the 1-based page number that goSearchPage
				// expects.
				nFindWordPage++;
				FTLUtil.log_d(CLASS_NAME, "searchTextInPage", "find Word Page : " + nFindWordPage);
				goSearchPage(nFindWordPage, strSearch);

				break;
			}
			nFindWordPage++;
		}

		if (bReturn) {
		} else {
			Toast.makeText(TxtViewerActivity.this, "It couldn't be found", Toast.LENGTH_SHORT).show();
		}
		return bReturn;
	}

	public void highlightTextView(String strSearch) {
		ArrayList<Integer> arrIdx = getSearchTxtIdx(strSearch);

		// Sets the text again as spannable so that spans can be attached. Each match then gets a
		// blue span covering the keyword's length.
		mTvTextViewer.setText(mTvTextViewer.getText().toString(),
				TextView.BufferType.SPANNABLE);
		Spannable str = (Spannable) mTvTextViewer.getText();

		for (int i = 0; i < arrIdx.size(); i++) {
			str.setSpan(new ForegroundColorSpan(Color.BLUE),
					arrIdx.get(i), (arrIdx.get(i) + strSearch.length()),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		mTvTextViewer.setText(str);
	}

	public ArrayList<Integer> getSearchTxtIdx(String strSearch) {
		ArrayList<Integer> arrIdx = new ArrayList<Integer>();
		String strPageContent = mTvTextViewer.getText().toString();
		int n = strPageContent.indexOf(strSearch);
		while (n >= 0) {
			arrIdx.add(n);
			// Moves one character past each hit so overlapping matches are found. Example: "aa" in
			// "aaa" gives 0 and 1.
			n++;
			n = strPageContent.indexOf(strSearch, n);
		}

		return arrIdx;
	}
}
