package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Text tag that also carries bubble, flip and voice state. The field order in writeToParcel and
 * the Parcel constructor must stay identical.
 */
public class BubbleTagData extends TextTagData implements Parcelable {

    public boolean isBubble;              // Whether is a bubble or normal text tag
    public boolean isFlip;                // Whether the tag is flipped
    public boolean isVoice;               // Whether the tag holds a voice recording

    public int resId;                     // Resource id of the tag
    public int resIndex;                  // Resource index of the tag

    public String textString;             // String on the bubble

    public String voicePath;              // Path to the voice file
    public String tagId;                  // Unique ID of the tag

    // Toggle flags used to know if values are changed
    private boolean needsRefresh = true;
    private boolean flipChanged = true;
    private boolean stateFlag = true;
    private boolean voiceChanged = true;

    /**
     * Creates an empty tag
     */
    public BubbleTagData(boolean isBubble) {
        this.isBubble = isBubble;
    }

    /**
     * Constructor to create data object from parcel
     */
    public BubbleTagData(Parcel in) {

        // Reads in exactly the order writeToParcel writes. Each boolean is one byte, and any
        // nonzero value counts as true.
        isBubble = in.readByte() != 0;
        isVoice = in.readByte() != 0;
        isFlip = in.readByte() != 0;
        isFontBold = in.readByte() != 0;
        isFontItalic = in.readByte() != 0;

        resId = in.readInt();
        resIndex = in.readInt();

        // writeValue stores a type tag along with the value, so a null color comes back as null
        // rather than a default int.
        fontColor = (Integer)in.readValue(null);
        outlineColor = (Integer)in.readValue(null);

        textString = in.readString();
        voicePath = in.readString();

        tagId      = in.readString();
        fontName   = in.readString();
        textAlign  = in.readString();

        fontSize = in.readFloat();
    }

    /**
     * Compares current data for changes with oldData.
     *
     * @param oldData The object to calculate difference with
     */
    public void markChanges(BubbleTagData oldData) {

        // A null oldData leaves every flag as it was. For a new object all flags start out true.
        if (oldData != null) {
            // The voice path counts as changed when exactly one path is null or the two differ. It
            // counts as unchanged when both are null.
            if (oldData.voicePath != null) {
                voiceChanged = !oldData.voicePath.equals(voicePath);
            } else if (voicePath != null) {
                voiceChanged = true;
            } else {
                voiceChanged = false;
            }

            if (oldData.resIndex != resIndex) {
                needsRefresh = true;
            } else {
                // With the same resIndex, a bubble needs a refresh only if its voice changed, and
                // a plain text tag never does.
                needsRefresh = isBubble ? voiceChanged : false;
            }

            if (oldData.textString != null) {
                needsRefresh |= !oldData.textString.equals(textString);
            } else if (textString != null) {
                needsRefresh = true;
            }

            flipChanged = oldData.isFlip == isFlip ? false : true;
        }
    }

    /**
     * Object to create BubbleTagData objects from a parcel
     */
    public static final Parcelable.Creator<BubbleTagData> CREATOR
            = new Parcelable.Creator<BubbleTagData>() {

        @Override
        public BubbleTagData createFromParcel(final Parcel parcel) {
            return new BubbleTagData(parcel);
        }

        @Override
        public BubbleTagData[] newArray(final int size) {
            return new BubbleTagData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents flags.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {

        // The write order here is the read order in BubbleTagData(Parcel). Adding or moving a
        // field means changing both places.
        parcel.writeByte((byte)(isBubble ? 1 : 0));
        parcel.writeByte((byte)(isVoice ? 1 : 0));
        parcel.writeByte((byte)(isFlip ? 1 : 0));
        parcel.writeByte((byte)(isFontBold ? 1 : 0));
        parcel.writeByte((byte)(isFontItalic ? 1 : 0));

        parcel.writeInt(resId);
        parcel.writeInt(resIndex);

        parcel.writeValue(fontColor);
        parcel.writeValue(outlineColor);

        parcel.writeString(textString);
        parcel.writeString(voicePath);
        parcel.writeString(tagId);

        parcel.writeString(fontName);
        parcel.writeString(textAlign);

        parcel.writeFloat(fontSize);
    }

    @Override
    public String toString() {
        return "BubbleTagData{" +
                "mIsBubble=" + isBubble +
                ", mIsVoice=" + isVoice +
                ", mResId=" + resId +
                ", mResIndex=" + resIndex +
                ", mIsFlip=" + isFlip +
                ", mTextString='" + textString + '\'' +
                ", mVoicePath='" + voicePath + '\'' +
                ", mId='" + tagId + '\'' +
                ", mFontName='" + fontName  + '\'' +
                ", mAlign='" + textAlign  + '\'' +
                ", mIsFontBold=" + isFontBold +
                ", mIsFontItalic=" + isFontItalic +
                ", mOutlineColor=" + outlineColor +
                ", mFontColor=" + fontColor +
                ", mFontSize=" + fontSize +
                '}';
    }

    /**
     * Generates a new tagId string for either the normal tag or the bubble.
     */
    public void generateTagId() {
        if (!isBubble) {
            // Builds ids such as "textTag_3_1_<uuid>". UUID text contains hyphens but no
            // underscores, so parseTagId's split yields exactly four parts.
            tagId = String.format("%s_%d_%d_%s", isVoice ? "audioTag" : "textTag", resIndex, isFlip ? 1 : 0, UUID.randomUUID());
        } else {
            // Bubbles always store 0 for flip, so parseTagId reads them back with isFlip false.
            tagId = String.format("%s_%d_%d_%s", "audioBubble", resIndex, 0, UUID.randomUUID());
        }
    }

    /**
     * Parses the tagId string and extracts values into public properties.
     */
    public void parseTagId() {
        // The id needs at least three "_"-separated parts, with an integer second part, or parsing
        // throws. A "textTag" prefix sets both isBubble and isVoice false.
        if (tagId != null) {
            String[] arrayId = tagId.split("_");
            isBubble  = arrayId[0].equals("audioBubble");
            isVoice   = arrayId[0].equals("audioTag");
            resIndex  = Integer.parseInt(arrayId[1]);
            isFlip    = arrayId[2].equals("1");
        }
    }
}
