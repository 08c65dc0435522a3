/*
 * Lists participants (contacts, binder members and bots) and filters them by an "@"-prefixed,
 * case-insensitive name match. newView inflates one row layout and attaches a
 * ParticipantViewHolder. bindView reads the holder back and calls bind with the item. The base
 * class calls the matches(Object) hook, which delegates to matchesFilter: an empty filterPrefix
 * accepts everything, and a team also matches through its group's members. convertToString
 * supplies the text for a chosen result.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

public class ParticipantFilterAdapter<T extends EntityBase> extends FilterableArrayAdapter {

    public class ParticipantViewHolder {
        private MXAvatarImageView avatar;
        private TextView title;
        private TextView subtitle;
        private Space spacer;

        /**
         * The views are looked up once per row. The avatar gets a fixed border, and the indicator
         * is hidden for good.
         */
        public ParticipantViewHolder(View view) {
            avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xffdddddd);
            title = (TextView) view.findViewById(R.id.tv_title);
            subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
            view.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) view.findViewById(R.id.spacer);
        }

        /**
         * Only Contact and Bot entities are handled. Anything else leaves the views as they were
         * last bound.
         */
        public void bind(T entity, Context context) {
            if (entity instanceof Contact) {
                String userName = NameUtils.getUserName((Contact) entity);
                // A disabled contact is dimmed to 0.2 and its name is passed into the disabled
                // format string.
                if (((Contact) entity).isDisabled()) {
                    title.setAlpha(0.2f);
                    avatar.setAlpha(0.2f);
                    subtitle.setAlpha(0.2f);
                    title.setText(context.getResources().getString(R.string.disabled, userName));
                } else {
                    title.setAlpha(1.0f);
                    avatar.setAlpha(1.0f);
                    subtitle.setAlpha(1.0f);
                    title.setText(userName);
                }


                // Set visible on every contact bind because the bot branch hides the subtitle, and
                // the same row view can be bound again.
                subtitle.setVisibility(View.VISIBLE);
                if (entity instanceof BinderMember) {
                    BinderMember member = (BinderMember) entity;
                    // A team member gets the team drawable and the Team label, then returns early.
                    // This skips the picture and the email.
                    if (member.isTeam()) {
                        avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                        subtitle.setText(R.string.Team);
                        spacer.setVisibility(View.GONE);
                        return;
                    }
                }

                avatar.setAvatar(((Contact) entity).getPicture2x(), NameUtils.getNameInitials((Contact) entity));
                subtitle.setText(((Contact) entity).getEmail());
                // The spacer shows only when the entity is also a Team.
                spacer.setVisibility((entity instanceof Team) ? View.VISIBLE : View.GONE);
            } else if (entity instanceof Bot) {
                String userName = ((Bot) entity).getName();
                if (entity instanceof Contact && ((Contact) entity).isDisabled()) {
                    title.setAlpha(0.2f);
                    title.setText(context.getResources().getString(R.string.disabled, userName));
                } else {
                    title.setAlpha(1.0f);
                    avatar.setAlpha(1.0f);
                    title.setText(userName);
                }
                // Bots show no subtitle. The text is cleared and the view hidden.
                subtitle.setText("");
                subtitle.setVisibility(View.GONE);
                // The avatar uses the bot's resolved URL, with initials taken from its name alone.
                avatar.setAvatar(((Bot) entity).getResolvedUrl(), NameUtils.getInitials(((Bot) entity).getName(), null));
            }
        }

    }

    /**
     * An unchecked cast: the base class's hook hands each candidate item to matchesFilter as T.
     */
    @Override
    protected boolean matches(Object data) {
        return matchesFilter((T) data);
    }

    public ParticipantFilterAdapter(Context context,List objects) {
        super(context, objects);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        T data = (T) super.getItem(position);
        ParticipantViewHolder holder = (ParticipantViewHolder) view.getTag();
        holder.bind(data, context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent,int resource) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.row_participant_list, null);
        ParticipantViewHolder vh = new ParticipantViewHolder(itemView);
        itemView.setTag(vh);
        return itemView;
    }

    // A team matches when its own name or the name of any of its members matches.
    protected boolean matchesFilter(T user) {
        // A null or empty prefix lets every entity through.
        if (TextUtils.isEmpty(filterPrefix)) {
            return true;
        }
        if (user instanceof BinderMember && ((BinderMember) user).isTeam()) {
            // A team is tested first on its own name, then on each member of its group. A null
            // group or member list falls through to the final check.
            if (matches(user))
                return true;
            UserGroup team = ((BinderMember) user).getGroup();
            if (team != null) {
                List<Team> members = team.getMembers();
                if (members != null) {
                    for (Team member : members) {
                        if (matches((T) member)) {
                            return true;
                        }
                    }
                }
            }
        }

        return matches(user);
    }

    @Override
    protected CharSequence convertToString(Object resultValue) {
        if (resultValue instanceof Contact) {
            if (!((Contact) resultValue).isDisabled()) {
                return NameUtils.getUserName((Contact) resultValue);
            } else {
                return null;
            }

        }

        if (resultValue instanceof Bot) {
            return ((Bot) resultValue).getName();
        }

        return super.convertToString(resultValue);
    }

    private boolean matches(T user) {
        String name = null;
        if (user instanceof Contact) {
            name = NameUtils.getUserName((Contact) user);
        } else if (user instanceof Bot) {
            name = ((Bot) user).getName();
        }

        // An entity that is neither Contact nor Bot, or that has an empty name, never matches.
        if (!TextUtils.isEmpty(name)) {
            String value = String.format("@%s", name.toLowerCase());
            return value.startsWith(filterPrefix.toString().toLowerCase());
        }
        return false;
    }

}
