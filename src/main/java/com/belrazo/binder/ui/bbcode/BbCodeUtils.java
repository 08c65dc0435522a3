/*
 * Holds regex-based BBCode helpers. getUrlPatterns and getTagPatterns each build a fresh map from
 * a regular expression to a replacement string, where $n names a capture group. Neither method
 * applies its map; that is left to the caller. getUrlPatterns rewrites URL, image-size and [ul]
 * forms into other BBCode, while getTagPatterns reduces tags to their inner text. convertListItems
 * edits a string directly, turning [*] and bare '*' items inside [list] blocks into [li] tags.
 */
package com.belrazo.binder.ui.bbcode;

import java.util.HashMap;
import java.util.Map;

public class BbCodeUtils {

    /**
     * The result is a HashMap, so its iteration order is unspecified and differs from the order of
     * these put calls.
     */
    public static Map<String, String> getUrlPatterns(){
        Map<String, String> bbMap = new HashMap<String, String>();
        bbMap.put("\\[url\\](.+?)\\[/url\\]", "[url=$1]$1[/url]");
        // A tag wrapped directly inside [url] is moved outside it: "[url][b]x[/b][/url]" gives
        // $1="b", $2="x", $3="/b", and so "[b][url=x]x[/url][/b]".
        bbMap.put("\\[url\\]\\[(.+?)\\](.+?)\\[(.+?)\\]\\[/url\\]", "[$1][url=$2]$2[/url][$3]");
        bbMap.put("\\[url=(.+?)\\]\\[(.+?)\\](.+?)\\[(.+?)\\]\\[/url\\]", "[$2][url=$1]$3[/url][$4]");
        // $2 runs from just after "[img" up to "[/img]", so it includes the ']' that closes the
        // img tag, and the replacement adds none of its own: "[url=L][img]p[/img][/url]" gives
        // $2="]p" and "[img link=L]p[/img]".
        bbMap.put("\\[url=(.+?)\\]\\[img(.+?)\\[/img\\]\\[/url\\]","[img link=$1$2[/img]");
        // The lazy $1 stops at the first 'x': "[img=100x50]p[/img]" becomes "[img width=100
        // height=50]p[/img]".
        bbMap.put("\\[img=(.+?)x(.+?)\\](.+?)\\[/img\\]","[img width=$1 height=$2]$3[/img]");
        bbMap.put("\\[ul\\]([\\S\\s]+?)\\[/ul\\]","[list]$1[/list]");

        return bbMap;
    }
    /**
     * Each value keeps only the group holding the inner text. For tags with an argument, the
     * argument is group 1 and is dropped, so "[size=12]hi[/size]" becomes "hi".
     */
    public static Map<String, String> getTagPatterns(){
        Map<String, String> bbMap = new HashMap<String, String>();
        // bbcode tag pattern -> plain content

        bbMap.put("\\[b\\]([\\S\\s]+?)\\[/b\\]", "$1");
        // [\S\s] also matches line breaks, and the lazy +? ends a match at the first closing tag.
        // One pass over nested same tags therefore gives "[b]a[b]c[/b]d[/b]" -> "a[b]cd[/b]". An
        // empty "[b][/b]" is not matched.
        bbMap.put("\\[i\\]([\\S\\s]+?)\\[/i\\]", "$1");
        bbMap.put("\\[u\\]([\\S\\s]+?)\\[/u\\]", "$1");
        bbMap.put("\\[s\\]([\\S\\s]+?)\\[/s\\]", "$1");
        bbMap.put("\\[size=(.+?)\\]([\\S\\s]+?)\\[/size\\]","$2");
        bbMap.put("\\[center\\]([\\S\\s]+?)\\[/center\\]", "$1");
        bbMap.put("\\[left\\]([\\S\\s]+?)\\[/left\\]", "$1");
        bbMap.put("\\[right\\]([\\S\\s]+?)\\[/right\\]", "$1");
        bbMap.put("\\[img\\]([\\S\\s]+?)\\[/img\\]", "$1");
        bbMap.put("\\[img(.+?)\\]([\\S\\s]+?)\\[/img\\]", "$2");
        bbMap.put("\\[color=(.+?)\\]([\\S\\s]+?)\\[/color\\]", "$2");
        bbMap.put("\\[quote\\]([\\S\\s]+?)\\[/quote\\]", "$1");
        bbMap.put("\\[quote=(.+?)\\]([\\S\\s]+?)\\[/quote\\]", "$2");
        bbMap.put("\\[url\\]([\\S\\s]+?)\\[/url\\]", "$1");
        bbMap.put("\\[url=(.+?)\\]([\\S\\s]+?)\\[/url\\]", "$2");
        bbMap.put("\\[list\\]([\\S\\s]+?)\\[/list\\]","$1");
        bbMap.put("\\[ul\\]([\\S\\s]+?)\\[/ul\\]","$1");
        bbMap.put("\\[ol\\]([\\S\\s]+?)\\[/ol\\]","$1");
        bbMap.put("\\[li\\]([\\S\\s]+?)\\[/li\\]","$1");
        bbMap.put("\\[code\\]([\\S\\s]+?)\\[/code\\]","$1");
        bbMap.put("\\[table\\]([\\S\\s]+?)\\[/table\\]","$1");
        bbMap.put("\\[tr\\]([\\S\\s]+?)\\[/tr\\]","$1");
        bbMap.put("\\[td\\]([\\S\\s]+?)\\[/td\\]","$1");
        bbMap.put("\\[th\\]([\\S\\s]+?)\\[/th\\]","$1");
        bbMap.put("\\[youtube\\]([\\S\\s]+?)\\[/youtube\\]","$1");
        bbMap.put("\\[mxButton=(.+?)\\]([\\S\\s]+?)\\[/mxButton\\]", "$2");

        // Only all-lowercase and all-uppercase spellings are listed and the patterns are
        // case-sensitive, so a mixed form such as [Url] is not matched.
        bbMap.put("\\[B\\]([\\S\\s]+?)\\[/B\\]", "$1");
        bbMap.put("\\[I\\]([\\S\\s]+?)\\[/I\\]", "$1");
        bbMap.put("\\[U\\]([\\S\\s]+?)\\[/U\\]", "$1");
        bbMap.put("\\[S\\]([\\S\\s]+?)\\[/S\\]", "$1");
        bbMap.put("\\[SIZE=(.+?)\\]([\\S\\s]+?)\\[/SIZE\\]","$2");
        bbMap.put("\\[CENTER\\]([\\S\\s]+?)\\[/CENTER\\]", "$1");
        bbMap.put("\\[LEFT\\]([\\S\\s]+?)\\[/LEFT\\]", "$1");
        bbMap.put("\\[RIGHT\\]([\\S\\s]+?)\\[/RIGHT\\]", "$1");
        bbMap.put("\\[IMG\\]([\\S\\s]+?)\\[/IMG\\]", "$1");
        bbMap.put("\\[IMG(.+?)\\]([\\S\\s]+?)\\[/IMG\\]", "$2");
        bbMap.put("\\[COLOR=(.+?)\\]([\\S\\s]+?)\\[/COLOR\\]", "$2");
        bbMap.put("\\[QUOTE\\]([\\S\\s]+?)\\[/QUOTE\\]", "$1");
        bbMap.put("\\[QUOTE=(.+?)\\]([\\S\\s]+?)\\[/QUOTE\\]", "$2");
        bbMap.put("\\[URL\\]([\\S\\s]+?)\\[/URL\\]", "$1");
        bbMap.put("\\[URL=(.+?)\\]([\\S\\s]+?)\\[/URL\\]", "$2");
        bbMap.put("\\[LIST\\]([\\S\\s]+?)\\[/LIST\\]","$1");
        bbMap.put("\\[UL\\]([\\S\\s]+?)\\[/UL\\]","$1");
        bbMap.put("\\[OL\\]([\\S\\s]+?)\\[/OL\\]","$1");
        bbMap.put("\\[LI\\]([\\S\\s]+?)\\[/LI\\]","$1");
        bbMap.put("\\[CODE\\]([\\S\\s]+?)\\[/CODE\\]","$1");
        bbMap.put("\\[TABLE\\]([\\S\\s]+?)\\[/TABLE\\]","$1");
        bbMap.put("\\[TR\\]([\\S\\s]+?)\\[/TR\\]","$1");
        bbMap.put("\\[TD\\]([\\S\\s]+?)\\[/TD\\]","$1");
        bbMap.put("\\[TH\\]([\\S\\s]+?)\\[/TH\\]","$1");
        bbMap.put("\\[YOUTUBE\\]([\\S\\s]+?)\\[/YOUTUBE\\]","$1");
        bbMap.put("\\[MXBUTTON=(.+?)\\]([\\S\\s]+?)\\[/MXBUTTON\\]", "$2");
        return bbMap;
    }

    /**
     * Rewrites the items inside each [list]...[/list] block as [li]...[/li]. A [list] with no
     * closing [/list], and the text after it, are left as they are.
     */
    public static String convertListItems(String html) {
        String listTagStart = "[list]";
        String listTagEnd = "[/list]";
        String listItemTag = "[*]";
        String bareAsterisk = "*";
        int pos = 0;

        while (html.indexOf(listTagStart, pos) != -1) {
            int startPos = html.indexOf(listTagStart, pos);
            if (html.indexOf(listTagEnd, startPos) == -1) {
                break;
            }
            // The block ends just past the first [/list] after this [list], even when lists are
            // nested.
            int endPos = html.indexOf(listTagEnd, startPos) + listTagEnd.length();
            pos = endPos;
            String listContent = html.substring(startPos, endPos);
            String originalListContent = html.substring(startPos, endPos);
            boolean ifFindAsterisk = false;

            // listContent always ends with "[/list]", so every [*] has a '[' after it and the loop
            // below terminates.
            if (listContent.contains(listItemTag)) {
                ifFindAsterisk = true;
                while (listContent.contains(listItemTag)) {
                    // An item, possibly empty, runs up to the next '[', which is either the next
                    // [*] or the closing [/list]. Each pass consumes the '[' of the following
                    // marker, so one pass converts every other item and the loop repeats. Example:
                    // "[*]a[*]b[/list]" becomes "[li]a[/li][li]b[/li][/list]".
                    listContent = listContent.replaceAll("\\[\\*\\]([\\S\\s]*?)\\[", "[li]$1[/li]\\[");
                }
            }


            // By this point any [*] is already [li]. Each '*' still present, including one inside
            // item text, becomes a [*] marker and is converted the same way: "[list]*a*b[/list]"
            // becomes "[list][li]a[/li][li]b[/li][/list]".
            if (listContent.contains(bareAsterisk)) {
                ifFindAsterisk = true;
                listContent = listContent.replaceAll("\\*", listItemTag);

                while (listContent.contains(listItemTag)) {
                    listContent = listContent.replaceAll("\\[\\*\\]([\\S\\s]*?)\\[", "[li]$1[/li]\\[");
                }
            }

            if (ifFindAsterisk) {
                // The rewritten block is spliced in at the first occurrence of its original text.
                // Every rewrite only lengthens the block, so pos, taken from its old end, now lies
                // inside the new block and the next search resumes there.
                html = html.substring(0, html.indexOf(originalListContent)) + listContent + html.substring(html.indexOf(originalListContent) + originalListContent.length(), html.length());
            }
        }
        return html;
    }
}
