/*
 * Builds a page-jump dialog from a layout. The page count arrives as a string parsed at
 * construction or by setNuMOfPage, and setCurPage supplies the starting text. getPage re-parses
 * the EditText on every use, so typed and stepped values are treated alike. The listener set by
 * setDialogResult runs only after the dialog is dismissed.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.samsung.android.FactoryTestLauncher.R;

/**
 * Asks for a page to move to: the arrows step the number within 1..numOfPages, Move reports it
 * as finish("MOVE", page), Cancel closes. Nothing is reported while there are no pages or the
 * number is out of range.
 */
public class MovePageDialog extends Dialog {
	public interface OnMovePageDialogResult {
		void finish(String strAction, int nPage);
	}

	private OnMovePageDialogResult mDialogResult;
	private EditText mEtCurPage;
	/**
	 * Held so setCurPage can be called before onCreate; onCreate copies it into the field once the
	 * field exists.
	 */
	private String mStrCurPage = "1";
	private int mnNumOfPage;

	public MovePageDialog(Context context, String numOfPages) {
		super(context);
		setNuMOfPage(numOfPages);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myfiles_txtviewer_movepage_popup);

		mEtCurPage = (EditText) findViewById(R.id.movepage_curpage_et);
		mEtCurPage.setText(mStrCurPage);

		findViewById(R.id.movepage_priv_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stepPage(-1);
			}
		});
		findViewById(R.id.movepage_next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stepPage(1);
			}
		});
		findViewById(R.id.movepage_move_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int page = getPage();
				if (page < 1 || page > mnNumOfPage) {
					Toast.makeText(getContext(), "Enter a page from 1 to " + mnNumOfPage, Toast.LENGTH_SHORT).show();
					return;
				}
				dismiss();
				if (mDialogResult != null) {
					mDialogResult.finish("MOVE", page);
				}
			}
		});
		findViewById(R.id.movepage_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setDialogResult(OnMovePageDialogResult dialogResult) {
		mDialogResult = dialogResult;
	}

	public void setCurPage(String page) {
		mStrCurPage = page;
		if (mEtCurPage != null) {
			mEtCurPage.setText(page);
		}
	}

	public void setNuMOfPage(String numOfPages) {
		// Integer.parseInt throws NumberFormatException for text that isn't an integer, so a bad
		// count fails the constructor.
		mnNumOfPage = Integer.parseInt(numOfPages);
	}

	private int getPage() {
		try {
			return Integer.parseInt(mEtCurPage.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Unreadable text maps to 0. Move rejects it as out of range, and a step turns it into
			// 1.
			return 0;
		}
	}

	private void stepPage(int step) {
		// Clamps to 1..mnNumOfPage, and the lower bound wins. With 10 pages, "3" plus 1 gives 4
		// and "abc" gives 1. With 0 pages, every step gives 1.
		int page = Math.max(1, Math.min(mnNumOfPage, getPage() + step));
		mEtCurPage.setText(String.valueOf(page));
	}
}
