package com.belrazo.binder.ui.pageview;

import android.view.View;

/**
 * Commands the page viewer accepts: paging, zoom, rotation, overlay views over pages, annotation
 * mode with undo and redo, and screen lock.
 */
public interface PageViewControls {
	// The default no-op methods below are commands of the meeting panel (LiveSharingActionPanel),
	// whose listener overrides them; the page viewer does not take them.
	boolean isActionBarShown();
	default void showActionBar() {
	}
	void hideActionBar();
	void scrollToPage(int i);
	void scrollToOffset(int x, int y);
	void addPageView(View v);
	void addPageViewAnimated(View v, final boolean prev);
	void setFullscreen(boolean b);
	void setCurrentPage(int i);
	void removePageView(View v);
	void attachOverlay(View v);
	void setPageCount(int count);
	void detachOverlay(View v);
	void showOverlay(View v);
	void resetZoom();
	default void hideOverlay(View v) {
	}
	void zoomIn();
	void updateOverlay(View v);
	void zoomOut();
	void bringOverlayToFront(View v);
	void rotateLeft();
	void setOverlayVisible(View v);
	default void fitToWidth() {
	}
	void fitToHeight(View v);
	default void resetRotation() {
	}
    void measureOverlay(View v);
    void layoutOverlay(View v);
	void drawOverlay(View v);
	default void enterAnnotationMode() {
	}
	default void exitAnnotationMode(View v) {
	}
	default void clearSelection2() {
	}
	void selectView(View v);
	default void undo() {
	}
	default void redo() {
	}
	default void save2() {
	}
	default void refreshView() {
	}
	boolean canUndo();
	boolean canRedo();
	void pauseView();
	void resumeView();
    void lockScreen();
    void unlockScreen();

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
