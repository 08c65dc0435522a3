package com.belrazo.sdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.sdk.common.model.User;

@SuppressWarnings("unused")
public class Todo implements Parcelable {

    private final static String TAG = Todo.class.getSimpleName();
    private final Todo2 binderTodo;
    private final User creator;
    private final User assignee;
    private final String title;
    private final long dueDate;
    private final long createDate;
    private final Chat chat;
    private final boolean flag;
    private final boolean completed;

    /**
     * The id and object id go only into binderTodo; the remaining arguments are stored directly
     * and play no part in identity.
     */
    public Todo(String id, String objectId, User creator, User assignee, String title, long dueDate,
                long createDate, Chat chat, boolean flag, boolean completed) {
        binderTodo = new Todo2();
        binderTodo.setItemId(id);
        binderTodo.setObjectId(objectId);

        this.creator = creator;
        this.assignee = assignee;
        this.title = title;
        this.dueDate = dueDate;
        this.createDate = createDate;
        this.chat = chat;
        this.flag = flag;
        this.completed = completed;
    }

    public User getCreator() {
        return creator;
    }

    public User getAssignee() {
        return assignee;
    }

    public String getTitle() {
        return title;
    }

    public long getDueDate() {
        return dueDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public Chat getChat() {
        return chat;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isCompleted() {
        return completed;
    }

    Todo2 getBinderTodo() {
        return binderTodo;
    }

    public static final Creator<Todo> CREATOR = new Creator<Todo>() {
        @Override
        public Todo createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            Todo2 binderTodo = new Todo2();
            binderTodo.setItemId(id);
            binderTodo.setObjectId(objectId);
            return DataMapper.mapBinderTodoToTodo(binderTodo);
        }

        @Override
        public Todo[] newArray(int size) {
            return new Todo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Todo anotherChat = (Todo) o;

        return binderTodo.equals(anotherChat.binderTodo);
    }

    @Override
    public int hashCode() {
        return binderTodo.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Todo{");
        builder.append("mCreator=").append(creator);
        builder.append(", mAssignee=").append(assignee);
        builder.append(", mTitle='").append(title).append('\'');
        builder.append(", mDueDate=").append(dueDate);
        builder.append(", mCreateDate=").append(createDate);
        builder.append(", mChat=").append(chat);
        builder.append(", mFlag=").append(flag);
        builder.append(", mCompleted=").append(completed);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the item id and then the object id; nothing else survives parcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(binderTodo.getItemId());
        dest.writeString(binderTodo.getObjectId());
    }
}
