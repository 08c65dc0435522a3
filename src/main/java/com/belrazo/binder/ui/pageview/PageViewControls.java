/*
 * Callback surface that the page viewer's action panels use to drive their host. Button callbacks
 * carry the pressed View, tool callbacks carry int ids, sizes or colours, and the boolean queries
 * let a panel ask the host for state. Abstract methods must be implemented by every host. Default
 * methods do nothing, so a host overrides only those its panels send.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

public interface PageViewControls {
	// The default no-op methods below are commands of the meeting panel (LiveSharingActionPanel),
	// whose listener overrides them; the page viewer does not take them.
	boolean isWebNotePage();
	/**
	 * The empty default means a host with no action bar to reveal need not override this.
	 */
	default void showActionBar() {
	}
	void closeComments();
	/**
	 * The int parameters are the view ids, resource ids, sizes or colours their names give; the
	 * interface sets no range on them.
	 */
	void onAnnotationStarted(int toolViewId);
	void onStrokeSizeChanged(int toolResId, int strokeSize);
	void onDoneClicked(View v);
	void onLaserPointerClicked(View v, final boolean isChecked);
	void onAnnotationToolbarShown(boolean shown);
	void onAnnotationToolSelected(int toolViewId);
	void onColorSelectButtonClicked(View v);
	void onDeletePageClicked(View v);
	void onColorSelected(int color);
	void onUndoClicked(View v);
	void onRedoClicked(View v);
	void onTitlePanelUnlocked();
	default void onSnapClicked(View v) {
	}
	void onTitlePanelLocked();
	void onSelectedToolClicked(View v);
	void onSignRightActionClicked();
	void onAnnotationMoreClicked(View v);
	void confirmDiscardSignatureFile();
	void onCommentsClicked(View v);
	default void fitToWidth() {
	}
	void onCloseClicked(View v);
	default void resetRotation() {
	}
    void onRecordClicked(View v);
    void layoutOverlay(View v);
	void onTitleClicked(View v);
	default void enterAnnotationMode() {
	}
	default void exitAnnotationMode(View v) {
	}
	default void onWebPageEditStarted() {
	}
	void selectView(View v);
	default void undo() {
	}
	default void onAnnotationClicked() {
	}
	default void save() {
	}
	default void refreshView() {
	}
	/**
	 * These queries return host state directly, so a panel can decide what to show without waiting
	 * for a callback.
	 */
	boolean isPaginationEnabled();
	boolean canResumeRecording();
	void onAnnotationStopped();
	void onStrokeSizeWindowClosed();
    void lockScreen();
    void editWebNote();

    // Sent by PageDetailActionPanel only; other panels keep these defaults.
    default void onRecordDoneClicked(View v) {
    }
    default void onLeftActionClicked() {
    }
    default void onReviewLeftActionClicked() {
    }
    default void onSignLeftActionClicked() {
    }
    default void onRightActionClicked() {
    }
    default void onReviewRightActionClicked() {
    }
    default void onPrevPageClicked() {
    }
    default void onNextPageClicked() {
    }
    default void onPrevSignClicked() {
    }
    default void onNextSignClicked() {
    }
    default void onPaginationClicked() {
    }
    default void onDeleteClicked(View v) {
    }
    default void onTodoClicked(View v) {
    }
    default void onMoreMenuClicked(View v) {
    }
    default void onSignClicked() {
    }
}
