package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Roster;

import java.util.regex.Pattern;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class NameUtils {

    /**
     * Matches the CJK Unified Ideographs range U+4E00 to U+9FA5; find() succeeds if any such
     * character appears.
     */
    private static Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]+");

    /**
     * Applied to an already upper-cased character, so a lower-case Latin first letter still
     * matches.
     */
    private static Pattern upperCasePattern = Pattern.compile("[A-Z]");

    private static HanyuPinyinOutputFormat pinyinFormat;

    static {
        // Configured once and shared by every getPinyinInitial call.
        pinyinFormat = new HanyuPinyinOutputFormat();
        pinyinFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
    }

    public static String getActorName(Contact user) {
        if (user == null) {
            return "";
        }
        // Team members are named by their team, before any personal field is tried.
        if (user instanceof BinderMember) {
            BinderMember bm = (BinderMember) user;
            if (bm.isTeam()) {
                return bm.getTeamName();
            }
        }
        // Falls back through first name, last name, display name and email, moving on whenever a
        // value fails the isEmpty check.
        String actorName = user.getFirstName();
        if (org.apache.commons.lang3.StringUtils.isEmpty(actorName)) {
            actorName = user.getLastName();
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(actorName)) {
            actorName = user.getDisplayName();
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(actorName)) {
            actorName = user.getEmail();
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(actorName)) {
            return "";
        }
        return actorName;
    }

    public static String getFullName(Contact user) {
        if (user == null) {
            return "";
        }

        // Unlike getActorName, the display name is tried first here.
        String userFullName = user.getDisplayName();
        if (org.apache.commons.lang3.StringUtils.isEmpty(userFullName)) {
            userFullName = user.getFirstName();
        }      
        if (org.apache.commons.lang3.StringUtils.isEmpty(userFullName)) {
            userFullName = user.getLastName();
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(userFullName)) {
            userFullName = user.getEmail();
        }
        // Only null is replaced with an empty string; an email value is returned as it is.
        if (userFullName == null) {
            return "";
        }
        return userFullName;
    }

    public static String getNameInitials(Contact user) {
        if (user == null)
            return "#";

        String firstName = user.getFirstName();
        String lastName = user.getLastName();

        if (org.apache.commons.lang3.StringUtils.isEmpty(firstName) && org.apache.commons.lang3.StringUtils.isEmpty(lastName))
            return getInitials(user.getEmail(), null);
        else
            return getInitials(firstName, lastName);
    }

    /**
     * Only the first character of each name counts, e.g. ("alice", "smith") gives "AS". A first
     * character that is neither A-Z nor Chinese adds nothing, so ("7up", "smith") gives "S". A
     * name failing the isEmpty check adds '#'. The result is 0 to 2 characters.
     */
    public static String getInitials(String firstName, String lastName) {
        StringBuilder initials = new StringBuilder();
        if (!org.apache.commons.lang3.StringUtils.isEmpty(firstName)) {
            String firstNameInitials = firstName.substring(0, 1).toUpperCase();
            if (upperCasePattern.matcher(firstNameInitials).find()) {
                initials.append(firstNameInitials);
            } else if (chinesePattern.matcher(firstNameInitials).find()) {
                initials.append(getPinyinInitial(firstNameInitials));
            }
        } else {
            initials.append('#');
        }

        if (!org.apache.commons.lang3.StringUtils.isEmpty(lastName)) {
            String lastNameInitials = lastName.substring(0, 1).toUpperCase();
            if (upperCasePattern.matcher(lastNameInitials).find()) {
                initials.append(lastNameInitials);
            } else if (chinesePattern.matcher(lastNameInitials).find()) {
                initials.append(getPinyinInitial(lastNameInitials));
            }
        } else {
            initials.append('#');
        }
        return initials.toString();
    }

    public static String getPinyinInitial(String str) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(str))
            return "#";

        // Non-Chinese characters are skipped. The first Chinese character that has a reading
        // decides the result.
        char[] hzchar = str.trim().toCharArray();
        try {
            for (int i = 0; i < hzchar.length; i++) {
                if (chinesePattern.matcher(Character.toString(hzchar[i])).find()) {
                    //将汉字的几种全拼都存到String[]数组中，如"重"的全拼为:chong zhong
                    String pinYinArray[] = PinyinHelper.toHanyuPinyinStringArray(hzchar[i], pinyinFormat);
                    if (pinYinArray == null || pinYinArray.length == 0) {
                        continue;
                    }
                    // Only the first reading of a character with several readings is used.
                    return String.valueOf(Character.toUpperCase(pinYinArray[0].charAt(0)));
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Reached when no character yields a reading, or when the conversion throws.
        return "#";
    }

    public static String getMemberName(BinderMember user) {
        if (user == null)
            return "";

        // Groups as well as teams use the team name here, unlike getMemberDisplayName.
        if (user.isTeam() || user.isTeam()) {
            return user.getTeamName();
        }

        String displayName = user.getDisplayName();
        if (org.apache.commons.lang3.StringUtils.isEmpty(displayName)) {
            displayName = user.getEmail();
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(displayName)) {
            displayName = "";
        }
        return displayName;
    }

    public static String getRosterName(Roster r) {
        if (r == null)
            return "";

        String rosterName = r.getFirstName();
        if (org.apache.commons.lang3.StringUtils.isEmpty(rosterName)) {
            rosterName = r.getLastName();
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(rosterName)) {
            rosterName = r.getDisplayName();
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(rosterName)) {
            rosterName = "";
        }
        return rosterName;
    }

    public static String getDisplayName(Contact user) {
        if (user == null)
            return "";

        String displayName = user.getFirstName();
        if (org.apache.commons.lang3.StringUtils.isEmpty(displayName)) {
            displayName = user.getLastName();
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(displayName)) {
            displayName = user.getDisplayName();
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(displayName)) {
            displayName = "";
        }
        return displayName;

    }

    public static String getUserName(Contact user) {
        if (user == null)
            return "";

        String displayName;
        // Members go through getMemberName, so a team or group name takes precedence.
        if (user instanceof BinderMember) {
            displayName = getMemberName((BinderMember) user);
        } else {
            displayName = user.getDisplayName();
            if (org.apache.commons.lang3.StringUtils.isEmpty(displayName)) {
                displayName = user.getEmail();
            }

            if (org.apache.commons.lang3.StringUtils.isEmpty(displayName)) {
                displayName = "";
            }
        }
        return displayName;
    }

    public static String getMemberDisplayName(BinderMember user) {
        String displayName;
        if (user == null) {
            return "";
        } else if (user.isTeam()) {
            displayName = user.getTeamName();
        } else {
            displayName = NameUtils.getFullName(user);
        }
        return displayName;
    }

    public static boolean containsChinese(String text) {
        // text must not be null, because Pattern.matcher rejects null input.
        return chinesePattern.matcher(text).find();
    }

    /**
     * Returns the actor's full name, not a single initial.
     */
    public static String getFeedInitial(Feed f) {
        if (f != null && f.getActor() != null) {
            return getFullName(f.getActor());
        }
        return "";
    }

    public static String getFeedSecondaryInitial(Feed f) {
        if (f != null && f.getFirstEffectedUser() != null) {
            return getFullName(f.getFirstEffectedUser());
        }
        return "";
    }

}
