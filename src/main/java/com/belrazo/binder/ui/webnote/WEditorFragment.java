/*
 * Hosts an HTML rich-text editor in a WebView, loading the HTML from its arguments on each resume
 * and injecting editor.js once the page finishes loading. Toolbar clicks become
 * mx_editor.execCommand scripts, and the page calls back through the HtmlEditor JavaScript
 * interface with saved markup and with the commands active at the selection, which drive button
 * highlighting. Saving is asynchronous: saveContent asks the page to call saveHtml, which stores
 * the markup in htmlContent and records whether it changed. After the Done button, saveHtml writes
 * the note to a cache file and finishes the activity with a result. The static launch methods
 * build the argument bundle that onCreate reads.
 */
package com.belrazo.binder.ui.webnote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FileNameUtil;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.parceler.Parcels;

import yuku.ambilwarna.AmbilWarnaDialog;
import org.apache.commons.io.FilenameUtils;

/**
 * Serves as click listener for every toolbar button, and onClick also handles the Done text id;
 * the action bar it provides shows Done and the note title.
 */
public class WEditorFragment extends PresenterFragment<WebNotePresenter> implements OnClickListener, ActionBarProvider, WebNoteView {

    private static final String TAG = WEditorFragment.class.getSimpleName();

    // ID List for format buttons
    private static final int[] BUTTON_IDS = {R.id.cw_btn_h1, R.id.cw_btn_h2, R.id.cw_btn_unordered_list, R.id.cw_btn_ordered_list, R.id.cw_btn_fg_color, R.id.cw_btn_bg_color, R.id.cw_btn_bold, R.id.cw_btn_italic, R.id.cw_btn_strike_through, R.id.cw_btn_underline, R.id.cw_btn_hr, R.id.cw_btn_left_align, R.id.cw_btn_center_align, R.id.cw_btn_right_align, R.id.cw_btn_full_align, R.id.cw_btn_indent, R.id.cw_btn_outdent, R.id.cw_btn_link};

    // WebView to show editor
    private MXWebView webView;
    // Store colors
    private int foreColor;
    /**
     * foreColor and bgColor hold the last colors picked in the color dialog; 0 means none yet, so
     * the picker opens on black or white instead.
     */
    private int bgColor;
    // Store the clicked button ID
    private int clickedButtonId;

    /**
     * Last known document markup: set from the arguments in onCreate and replaced on each saveHtml
     * callback; read through getHtml, which turns null into "".
     */
    private String htmlContent;

    // Current folder to save
    private Folder2 binderFolder;
    // Presenter instance
    private WebNotePresenter presenter;
    // Flag for finishing once the HTML has been saved
    private boolean pendingExit = false;
    // Flag for state check for save finish.
    private boolean savingSync = false;
    // Different color filters for active buttons and disabled buttons
    private LightingColorFilter activeFilter = new LightingColorFilter(0xFF000000, 0x000D6FC7);
    /**
     * Both filters multiply every color channel by zero, so each icon pixel is drawn in the
     * filter's add color with its alpha kept; activeFilter is the normal tint and disabledFilter
     * marks disabled heading buttons.
     */
    private LightingColorFilter disabledFilter = new LightingColorFilter(0xFF000000, 0x00888888);

    // Map for buttons with key = button IDs;
    private Map<Integer, ImageButton> buttonsById = new HashMap<Integer, ImageButton>();
    // Map for commands with key = button IDs;
    private Map<Integer, String> commandsById = new HashMap<Integer, String>();
    // Map for buttons with key = commands;
    private Map<String, ImageButton> buttonsByCommand = new HashMap<String, ImageButton>();

    // Selectable background for button
    TypedValue selectableBackground;

    /**
     * Commands that never get the highlighted background in applyButtonStatus even when the page
     * reports them active: the two headings and the four alignments.
     */
    private static List<String> FORMAT_COMMANDS = Arrays.asList("h1", "h2", "justifyLeft", "justifyCenter", "justifyRight", "justifyFull");

    // Flag to show if content is reloading
    private boolean reloadPending = false;
    // Flag contentChanged will be set to true, if there is any content changes
    public boolean contentChanged = false;

    /**
     * Hands a newly created web note over to the presenter.
     */
    private Handler messageHandler = new Handler() {
        // Only the CREATE_WEB_NOTE message that saveWebDoc posts is acted on; it uploads the
        // written file to binderFolder through the presenter, and any other action type is
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String actionType = data.getString("action_type");
            String path = data.getString("path");
            String fileName = data.getString("file_name");
            if ("com.belrazo.action.CREATE_WEB_NOTE".equals(actionType)) {
                if (presenter != null) {
                    presenter.uploadImage(binderFolder, path, fileName, 0, 0, null);
                }
                return;
            }
        }
    };

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Each resume reloads the stored HTML, and the load ends in onPageFinished, which injects
        // editor.js and calls mx_editor.init() again.
        webView.loadData(getHtml(), "text/html; charset=UTF-8", "UTF-8");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // saveContent sets reloadPending, so when the page answers, setHtml reloads the WebView
        // with the saved markup if it is still shown.
        saveContent();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden after the fragment is torn down so it does not stay open over the
        // next screen.
        UiUtils.hideKeyboard(getActivity(), webView);
    }

    /**
     * Initialize arguments for edit or insert mode
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument bundle must exist here; getActionType and getTitleArg accept a missing
        // bundle, but this line does not. A missing or null content becomes "".
        String extra = super.getArguments().getString("action_content");
        if (extra == null) {
            extra = "";
        }
        // Set HTML content
        setHtml(extra);

        // Get binder fileFolder for Insert Mode
        BinderFolderVO binderFolderVO = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
        // binderFolder stays null when no folder is passed, as in update mode; it is only used for
        // the upload after a new note is created.
        if (binderFolderVO != null) {
            this.binderFolder = binderFolderVO.toBinderFolder();
        }

        // Get User binder object
        Userboard userBinder = null;
        UserBinderViewItem userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        if (userBinderVO != null) {
            userBinder = userBinderVO.toUserBinder();
        }

        // A new presenter is bound to the user binder, which is null when none was passed, as in
        // launchUpdateWebNote; the view is attached later in onCreateView.
        presenter = new WebNotePresenterImpl();
        presenter.bindModel(userBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View from the layout.
        View view = inflater.inflate(R.layout.fragment_we_editor, container, false);

        // Initialize the WebView
        webView = (MXWebView) view.findViewById(R.id.cw_wv_editor);
        // Initialize all the buttons
        ImageButton btn;
        // Each toolbar button gets the active tint, a 40 dp width, this fragment as click
        // listener, and its execCommand name in commandsById.
        for (int id : BUTTON_IDS) {
            btn = (ImageButton) view.findViewById(id);
            btn.setScaleType(ScaleType.CENTER_INSIDE);
            btn.setColorFilter(activeFilter);
            // 40 dp is turned into pixels with the screen density, for example 80 px at density 2.
            btn.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            btn.requestLayout();
            btn.setOnClickListener(this);
            buttonsById.put(id, btn);
            if (id == R.id.cw_btn_h1) {
                commandsById.put(id, "h1");
            } else if (id == R.id.cw_btn_h2) {
                commandsById.put(id, "h2");
            } else if (id == R.id.cw_btn_unordered_list) {
                commandsById.put(id, "insertUnorderedList");
            } else if (id == R.id.cw_btn_ordered_list) {
                commandsById.put(id, "insertOrderedList");
            } else if (id == R.id.cw_btn_fg_color) {
                commandsById.put(id, "foreColor");
            } else if (id == R.id.cw_btn_bg_color) {
                commandsById.put(id, "hiliteColor");
            } else if (id == R.id.cw_btn_bold) {
                commandsById.put(id, "bold");
            } else if (id == R.id.cw_btn_italic) {
                commandsById.put(id, "italic");
            } else if (id == R.id.cw_btn_strike_through) {
                commandsById.put(id, "strikeThrough");
            } else if (id == R.id.cw_btn_underline) {
                commandsById.put(id, "underline");
            } else if (id == R.id.cw_btn_hr) {
                commandsById.put(id, "insertHorizontalRule");
            } else if (id == R.id.cw_btn_left_align) {
                commandsById.put(id, "justifyLeft");
            } else if (id == R.id.cw_btn_center_align) {
                commandsById.put(id, "justifyCenter");
            } else if (id == R.id.cw_btn_right_align) {
                commandsById.put(id, "justifyRight");
            } else if (id == R.id.cw_btn_full_align) {
                commandsById.put(id, "justifyFull");
            } else if (id == R.id.cw_btn_indent) {
                commandsById.put(id, "indent");
            } else if (id == R.id.cw_btn_outdent) {
                commandsById.put(id, "outdent");
            } else if (id == R.id.cw_btn_link) {
                // onClick sends the link button to showLinkDialog instead, so this name only
                // serves as a key in buttonsByCommand for highlighting.
                commandsById.put(id, "insertHtml");
            }
        }

        // Builds the reverse map from command to button, leaving out both list buttons, so a
        // reported list command never highlights a button; applyButtonStatus uses it to disable
        // the heading buttons instead.
        Iterator<Integer> idItor = commandsById.keySet().iterator();
        while (idItor.hasNext()) {
            int id = idItor.next();
            if (id != R.id.cw_btn_ordered_list && id != R.id.cw_btn_unordered_list) {
                buttonsByCommand.put(commandsById.get(id), buttonsById.get(id));
            }
        }

        // Initialize WebView settings
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for editor.js and the HtmlEditor interface; pinch zoom is allowed
        // while the zoom buttons are hidden.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLightTouchEnabled(true);
        // Add javascript interface for callback from js-side
        webView.addJavascriptInterface(new CWJavaScriptInterface(getActivity()), "HtmlEditor");
        // Add webview client for load editor.js
        webView.setWebViewClient(new EditorWebViewClient());

        // The theme's selectable background is resolved once; applyButtonStatus restores it on
        // every mapped button before marking the active ones.
        selectableBackground = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        // Attaches the view only now that webView and the button maps exist.
        presenter.attachView(this);
        return view;
    }


    /**
     * The evaluateJavascript callback only logs; the markup itself arrives through saveHtml. Only
     * the html element's inner markup is sent, wrapped in bare html tags, so a doctype or
     * attributes on the html element are not kept.
     */
    public void saveContent() {
        reloadPending = true;
        runScriptWithCallback("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                Log.d(TAG, "saveHtml done.");
            }
        });
    }

    /**
     * Blocks the calling thread, polling every 50 ms, until saveHtml clears savingSync; an
     * interrupt also ends the wait. Unlike saveContent it leaves reloadPending alone, so the page
     * is not reloaded afterwards.
     */
    public void syncModel() {
        savingSync = true;
        runScriptWithCallback("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", null);
        while (savingSync) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                savingSync = false;
                Log.e(TAG, "updateModelSync", e);
            }
        }
    }

    /**
     * Runs JavaScript with evaluateJavascript on 4.4 devices and with a javascript: URL before.
     * @param jsString
     */
    private void runScript(String jsString) {
        // Same as runScriptWithCallback with no result callback.
        runScriptWithCallback(jsString, null);
    }


    /**
     * Runs JavaScript with evaluateJavascript on 4.4 devices and with a javascript: URL before.
     * @param jsString
     * @param callback
     */
    private void runScriptWithCallback(String jsString, ValueCallback<String> callback) {

        Log.d(TAG, "runJavascriptCode: {}", jsString);
        // evaluateJavascript exists from API 19; on older devices the script runs as a javascript:
        // URL, and any callback is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsString, callback);
        } else {
            webView.loadUrl("javascript:" + jsString);
        }
    }

    /**
     * Focus is requested at once, and the keyboard is shown 200 ms later through a Runnable posted
     * on the WebView.
     */
    private void showKeyboard() {
        // Request focus from touch event
        webView.requestFocusFromTouch();
        webView.postDelayed(new Runnable() {

            @Override
            public void run() {
                UiUtils.showKeyboard(getActivity(), webView);
            }
        }, 200);
    }

    /**
     * Never hides the keyboard: a press shows it, and a release shows it before API 19 always, but
     * from API 19 only when the last clicked button was a color button.
     */
    private void toggleKeyboard(boolean isPressed) {
        if (isPressed) {
            showKeyboard();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (clickedButtonId == R.id.cw_btn_fg_color || clickedButtonId == R.id.cw_btn_bg_color) {
                    showKeyboard();
                }
            } else {
                showKeyboard();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // The clicked id is kept for showColorPicker, its OK handler and toggleKeyboard, which
        // read it later.
        clickedButtonId = view.getId();
        if (clickedButtonId == R.id.cw_btn_fg_color) {
            showColorPicker();
        } else if (clickedButtonId == R.id.cw_btn_bg_color) {
            showColorPicker();
        } else if (clickedButtonId == R.id.cw_btn_link) {
            showLinkDialog();
        } else if (clickedButtonId == R.id.btn_right_text) {
            // Done only starts the save; the exit happens in saveHtml once the page returns the
            // markup, because pendingExit is set.
            pendingExit = true;
            saveContent();
        } else {
            // Other buttons send their mapped command, for example the bold button runs
            // mx_editor.execCommand('bold');.
            runScript("mx_editor.execCommand('" + commandsById.get(clickedButtonId) + "');");
        }
    }

    private void showColorPicker() {
        // The dialog opens on the last color chosen for that button, or on white for background
        // and black for text when none was chosen.
        int initialColor = 0;
        if (clickedButtonId == R.id.cw_btn_bg_color) {
            initialColor = bgColor == 0 ? 0xFFFFFFFF : bgColor;
        } else if (clickedButtonId == R.id.cw_btn_fg_color) {
            initialColor = foreColor == 0 ? 0xFF000000 : foreColor;
        }
        AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(getActivity(), initialColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                // Do nothing
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // The alpha byte is masked off before formatting, so 0xFF3366CC becomes "#3366CC".
                String colorString = String.format("#%06X", 0xFFFFFF & color);
                if (clickedButtonId == R.id.cw_btn_fg_color) {
                    foreColor = color;
                    runScript("mx_editor.execCommand('foreColor', '" + colorString + "');");
                } else if (clickedButtonId == R.id.cw_btn_bg_color) {
                    bgColor = color;
                    runScript("mx_editor.execCommand('hiliteColor', '" + colorString + "');");
                }
            }
        });
        colorPickerDialog.show();
    }

    /**
     * Insert a new link.
     */
    public void insertLink(String url, String title) {
        // An empty or null title makes the URL the link text; both parts go through
        // escapeForScript, so url a.com with no title inserts <a href="a.com">a.com</a>.
        runScript("mx_editor.execCommand('insertHTML', '<a href=\"" + escapeForScript(url) + "\">" + escapeForScript(TextUtils.isEmpty(title) ? url : title) + "</a>');");
    }

    /**
     * Escapes text for use in HTML inside a single-quoted JavaScript string.
     */
    private String escapeForScript(String text) {
        // htmlEncode turns quotes into entities and the backslashes are doubled, so the text
        // cannot end the surrounding string; for example a'b\c becomes a&#39;b\\c. null gives an
        // empty string.
        return text == null ? "" : TextUtils.htmlEncode(text).replace("\\", "\\\\");
    }

    /**
     * show a dialog to insert or update link
     */
    private void showLinkDialog() {
        // The dialog is handed this fragment and shown under the tag link_edit_dialog on the
        // activity's fragment manager.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        DialogFragment dialog = InsertLinkDialog.newInstance(this);
        dialog.show(ft, "link_edit_dialog");
    }

    /**
     * Update the button state in the editor
     * @param enabledCommands all the formatting enabled commands in the selected region of the
     *            editor, each command is separated by a comma
     */
    private void applyButtonStatus(String enabledCommands) {
        Log.d(TAG, enabledCommands);
        // enabledCommands must be non-null. An empty string splits into one empty entry that
        // matches no command, so every button just returns to its default look. For
        // "bold,insertOrderedList", bold is highlighted and both heading buttons are disabled and
        // greyed, while the ordered list button gets no highlight because it is not in
        // buttonsByCommand.
        String[] commandArray = enabledCommands.split(",");
        int length = commandArray.length;

        String command;
        for (ImageButton b : buttonsByCommand.values()) {
            b.setBackgroundResource(selectableBackground.resourceId);
        }
        // The heading buttons are re-enabled on every update, so they stay disabled only while a
        // list command is reported.
        buttonsById.get(R.id.cw_btn_h1).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h2).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h1).setColorFilter(activeFilter);
        buttonsById.get(R.id.cw_btn_h2).setColorFilter(activeFilter);

        for (int i = 0; i < length; i++) {
            command = commandArray[i];
            if (command.equals(commandsById.get(R.id.cw_btn_ordered_list)) || command.equals(commandsById.get(R.id.cw_btn_unordered_list))) {
                buttonsById.get(R.id.cw_btn_h1).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h2).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h1).setColorFilter(disabledFilter);
                buttonsById.get(R.id.cw_btn_h2).setColorFilter(disabledFilter);
            }
            if (!FORMAT_COMMANDS.contains(command)) {
                ImageButton button = buttonsByCommand.get(command);
                // Commands with no mapped button, such as the list commands, are skipped here.
                if (button != null)
                    button.setBackgroundResource(R.drawable.we_round_corner_bg);
            }
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean forTablet) {
        return new ActionBarCallback() {

            @Override
            public void attachActionBar(ActionBarView actionbar) {
                // The "title" argument is shown when present, otherwise the Note string resource;
                // the left side of the action bar is hidden, so Done is the way out of the editor.
                String title = getTitleArg();
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.Note);
                }
                actionbar.setRightText(R.string.Done);
                actionbar.hideLeft();
                actionbar.setTitle(title);
            }
        };
    }

    private String stripEditableAttr(String origContent) {
        // Only this exact opening tag is rewritten; any other spelling or attribute order keeps
        // contenteditable.
        return origContent.replace("<body contenteditable=\"true\">", "<body>");
    }

    private String addMarker(String webDocContent) {
        // The marker is prepended only when it occurs nowhere in the content, so a marker already
        // inside the document is not moved to the start.
        if (webDocContent.indexOf("<!--WEBDOCFORMOXTRA-->") == -1) {
            // add html web doc tag for MXFile convert
            webDocContent = "<!--WEBDOCFORMOXTRA-->" + webDocContent;
        }
        return webDocContent;
    }

    /**
     * Exposed to the page as window.HtmlEditor. WebView calls these methods on a background
     * thread, which is why the methods that touch views post to runOnUiThread.
     */
    class CWJavaScriptInterface {

        private Context context;

        CWJavaScriptInterface(Context c) {
            this.context = c;
        }

        /**
         * This function is used to show keyboard on touch screen.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showIME(final boolean isPressed) {
            final Activity activity = getActivity();
            // Calls that arrive after the fragment has lost its activity or been detached are
            // dropped.
            if (activity != null && !isDetached()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleKeyboard(isPressed);
                    }
                });
            }
        }

        /**
         * This is used to save the valid HTML into instance.
         * @param html
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void saveHtml(String html) {
            // contentChanged never goes back to false once set. The body's markup is compared, so
            // a change to formatting alone, such as making a word bold, also sets it.
            if (!contentChanged && html != null && !toContent(html).equals(toContent(getHtml()))) {
                contentChanged = true;
            }
            Log.d(TAG, "set html: {}", html);
            // setHtml may post a page reload when the save came from saveContent.
            setHtml(html);
            // Clearing savingSync releases a waiting syncModel.
            savingSync = false;

            // pendingExit is set only by the Done button, so ordinary saves from onPause stay in
            // the editor. With no change, the result is RESULT_CANCELED with no data.
            if (pendingExit) {
                if (contentChanged) {
                    saveWebDoc();
                } else {
                    finishWithResult(null);
                }
            }
        }

        /**
         * This function is used to Update the button state in the editor
         * @param enabledCommands all the formatting enabled commands in the selected region of
         *            the editor, each command is separated by a comma
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void updateButtonStatus(final String enabledCommands, final int posFromJS) {
            final Activity activity = getActivity();
            if (activity != null && !isDetached()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyButtonStatus(enabledCommands);
                        // The cursor correction applies only before API 19.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            checkCursor(posFromJS);
                        }
                    }
                });
            }
        }

        /**
         * When the caret is collapsed and sits before the position the script reported, it is
         * moved to the end of the editable text; for length 30, caret 5 and posFromJS 12, the
         * caret becomes 30.
         */
        private void checkCursor(int posFromJS) {
            if (webView != null && webView.inputConnection != null && webView.inputConnection.getEditable() != null) {
                // Reset the cursor after click event
                int editableLength = webView.inputConnection.getEditable().length();
                int selectionStart = Selection.getSelectionStart(webView.inputConnection.getEditable());
                int selectionEnd = Selection.getSelectionEnd(webView.inputConnection.getEditable());
                if (selectionStart == selectionEnd && selectionStart < posFromJS) {
                    Log.d(TAG, "Adjust the position from {} to {}", selectionStart, editableLength);
                    webView.inputConnection.setSelection(editableLength, editableLength);
                }
            }
        }
    }

    private String toPlainText(String html) {
        // Jsoup's text() joins the visible text of all nodes with whitespace normalized.
        return Jsoup.parse(html).text();
    }

    /**
     * The body's markup as Jsoup writes it, or "" when the body has no visible text, so an editor
     * left empty, such as "<p></p>" for a new note, is no change.
     */
    private String toContent(String html) {
        Element body = Jsoup.parse(html).body();
        return body.text().isEmpty() ? "" : body.html();
    }

    /**
     * A "title" argument wins and gets ".html" appended unless it already ends with it in any
     * case: "Minutes" becomes "Minutes.html" and "A.HTML" is kept. Without one, the first body
     * child with non-blank text names the file, and with none the name is "Note" plus the current
     * time as yyyyMMddHHmmss, which does not go through FileNameUtil.
     */
    private String buildFileName(String html) {
        String title = getTitleArg();
        if (TextUtils.isEmpty(title)) {
            Document doc = Jsoup.parse(html);
            List<Node> nds = doc.body().childNodes();
            for (Node node : nds) {
                if (!TextUtils.isEmpty(node.toString())) {
                    String text = toPlainText(node.toString());
                    if (text != null && !TextUtils.isEmpty(text.trim())) {
                        title = text.trim();
                        // Long text is cut to its first 50 characters before FileNameUtil cleans
                        // it, so a 60-character first paragraph gives a 50-character name plus
                        // ".html".
                        if (title.length() > 50) {
                            title = title.substring(0, 50);
                        }
                        return FileNameUtil.toValidFileName(title) + ".html";
                    }
                }
            }
            title = "Note" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".html";
            return title;
        } else {
            return title.toLowerCase().endsWith(".html") ? title : title + ".html";
        }
    }

    class EditorWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors are only shown as a short toast with the WebView's description.
            Toast.makeText(view.getContext(), "Error: " + description, Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Load the javascript script to init the editor.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // load js from js file
            InputStream inputStream = null;
            BufferedReader buffreader = null;
            StringBuilder sb = new StringBuilder();
            // If editor.js cannot be read, the error is logged and mx_editor.init() below is still
            // called.
            try {
                inputStream = view.getContext().getAssets().open("editor.js");
                buffreader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = buffreader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                // The whole script, newline-joined, runs as a single javascript: URL.
                view.loadUrl("javascript:" + sb.toString());
            } catch (IOException e) {
                Log.e(TAG, "Error when loading editor.js.", e);
                e.printStackTrace();
            } finally {
                try {
                    if (buffreader != null) {
                        buffreader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "onPageFinished()", e);
                }
            }

            // init mx_editor
            view.loadUrl("javascript:mx_editor.init();");
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops every navigation inside the editor, such as tapping a link, and
            // nothing opens the URL elsewhere.
            return true;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void saveWebDoc() {
        pendingExit = false;
        String fileName = buildFileName(getHtml());
        // FileOutputStream truncates an existing file, so a second note with the same name
        // replaces the earlier cache file.
        File file = new File(BinderAppDelegate.getAppContext().getCacheDir(), fileName);
        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(file);
            String webDocContent = getHtml();
            webDocContent = stripEditableAttr(webDocContent);
            webDocContent = addMarker(webDocContent);
            out.write(webDocContent.getBytes());
            written = true;
        } catch (IOException e) {
            Log.e(TAG, "Error when saveWebDoc", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when saveWebDoc - finally", e);
            }
            // When the write failed, the activity finishes with RESULT_CANCELED and no data.
            if (!written) {
                finishWithResult(null);
                return;
            }
            Intent data = new Intent();
            String type = getActionType();
            if (!TextUtils.isEmpty(type)) {

                // Update mode returns the original arguments as extras; create mode also posts the
                // file to messageHandler for upload. Any other type, such as the live meet one,
                // gets only the action set.
                if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(type)) {
                    data.putExtras(super.getArguments());
                } else if ("com.belrazo.action.CREATE_WEB_NOTE".equals(type)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", file.getAbsolutePath());
                    bundle.putString("file_name", FilenameUtils.getBaseName(file.getName()));
                    bundle.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE");
                    // The message is handled later on the handler's queue, after finishWithResult
                    // below has already run.
                    Message msg = new Message();
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                }
                data.setAction(type);
            }
            // Every successful write returns the file URI and its base name without extension, so
            // "Weekly plan.html" is returned as "Weekly plan".
            data.setData(Uri.fromFile(file));
            data.putExtra("file_name", FilenameUtils.getBaseName(file.getName()));
            finishWithResult(data);
        }
    }

    /**
     * Returns the original arguments with the update action but as RESULT_CANCELED, with no file
     * written.
     */
    public void updateWebNote() {
        Intent data = new Intent();
        data.putExtras(super.getArguments());
        data.setAction("com.belrazo.action.UPDATE_WEB_NOTE");
        UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_CANCELED, data);
    }

    /**
     * Same arguments as launchCreateWebNote apart from the action type; saveWebDoc starts no
     * upload for this type and returns only the file.
     */
    public static void launchCreateForLiveMeet(Context ctx, Fragment fragment, int requestCode, Folder2 binderFolder, Userboard binder) {
        Bundle args = new Bundle();
        args.putString("action_content", "");
        args.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET");
        if (binderFolder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.fromBinderFolder(binderFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }
        if (binder != null) {
            UserBinderViewItem binderVO = new UserBinderViewItem();
            binderVO.fromUserBinder(binder);
            args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        }

        Class clazz = Navigator.getActivityClass(10);
        UiUtils2.startActivityForResultFromFragmentWithTag(ctx, fragment, requestCode, clazz, WEditorFragment.class.getName(), args, "WEditorFragment");
    }

    /**
     * Starts the editor empty in create mode; folder and user binder are passed only when
     * non-null, and a saved note is uploaded to that folder.
     */
    public static void launchCreateWebNote(Context ctx, Fragment fragment, int requestCode, Folder2 binderFolder, Userboard binder) {
        Bundle args = new Bundle();
        args.putString("action_content", "");
        args.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE");
        if (binderFolder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.fromBinderFolder(binderFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }
        if (binder != null) {
            UserBinderViewItem binderVO = new UserBinderViewItem();
            binderVO.fromUserBinder(binder);
            args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        }

        Class clazz = Navigator.getActivityClass(10);
        UiUtils2.startActivityForResultFromFragmentWithTag(ctx, fragment, requestCode, clazz, WEditorFragment.class.getName(), args, "WEditorFragment");
    }

    /**
     * Does nothing when content is null or empty. No folder or user binder is passed, so the
     * presenter is bound to null and no upload follows a save.
     */
    public static void launchUpdateWebNote(Context ctx, Fragment fragment, int requestCode, String title, String content, BinderPageVO entity) {
        if (!TextUtils.isEmpty(content)) {
            Bundle args = new Bundle();
            args.putString("action_type", "com.belrazo.action.UPDATE_WEB_NOTE");
            args.putString("title", title);
            args.putString("action_content", content);
            if (entity != null) {
                args.putParcelable("entity", Parcels.wrap(entity));
            }

            Class clazz = Navigator.getActivityClass(10);
            UiUtils2.startActivityForResultFromFragmentWithTag(ctx, fragment, requestCode, clazz, WEditorFragment.class.getName(), args, "WEditorFragment");
        }
    }

    private String getActionType() {
        // Both argument getters return null when the fragment has no argument bundle.
        return super.getArguments() == null ? null : super.getArguments().getString("action_type");
    }

    private String getTitleArg() {
        return super.getArguments() == null ? null : super.getArguments().getString("title");
    }

    public String getHtml() {
        return htmlContent == null ? "" : htmlContent;
    }

    /**
     * Called from onCreate before the WebView exists, when reloadPending is still false. The flag
     * is cleared even when the WebView is not shown, so a save made while hidden causes no later
     * reload.
     */
    private void setHtml(String html) {
        htmlContent = html;
        if (reloadPending) {
            reloadPending = false;
            if (webView != null && webView.isShown()) {
                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because the Runnable runs later, when the view may be
                        // gone.
                        if (webView != null) {
                            webView.loadData(getHtml(), "text/html; charset=UTF-8", "UTF-8");
                        }
                    }
                });
            }
        }
    }

    private void finishWithResult(Intent data) {
        // Any non-null Intent gives RESULT_OK, and null gives RESULT_CANCELED.
        UiUtils2.setResultAndFinishNoTransition(getActivity(), data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

}
