package com.belrazo.binder.ui.todo.add;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.UserBinderViewItem;

import org.parceler.Parcels;

public class AddTodoFragment extends PresenterFragment<AddTodoPresenter> implements AddTodoView {

    private ImageView sortIcon;
    private EditText inputEditText;
    private Button sendButton;
    /**
     * Must be set before onViewCreated, the only place it is applied to the sort icon; a later
     * call does not reach the icon.
     */
    private View.OnClickListener sortClickListener;
    private Userboard binder;

    public void setSortClickListener(View.OnClickListener ivSortOnClickListener) {
        this.sortClickListener = ivSortOnClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserBinderViewItem userBinderVO =
                (UserBinderViewItem) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        // The arguments must hold UserBinderVO; the presenter is initialised with the binder here,
        // before any view exists.
        this.binder = userBinderVO.toUserBinder();

        // Create the presenter that handles adding todos
        this.presenter = new AddTodoPresenterImpl();
        this.presenter.init(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.sortIcon = (ImageView) view.findViewById(R.id.iv_sort);
        this.inputEditText = (EditText) view.findViewById(R.id.et_input);
        this.sendButton = (Button) view.findViewById(R.id.btn_send);

        this.sortIcon.setOnClickListener(sortClickListener);

        this.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    // Any non-empty text, even only spaces, shows the button; the empty text
                    // written by clearInput hides it again, since setText runs this watcher.
                    sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a whitespace-only input such as three spaces is ignored even
                // though the button is visible; the trimmed text is what gets added.
                if (!TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                    // Begin add new todo
                    presenter.addTodo(inputEditText.getText().toString().trim());
                    clearInput();
                }
            }
        });

        // Attached last, after every widget and listener has been wired.
        this.presenter.attachView(this);
    }

    private void clearInput() {
        // Clear text
        this.inputEditText.setText("");

        // Hide keyboard
        UiUtils.hideKeyboard(getContext(), inputEditText);
    }

}
