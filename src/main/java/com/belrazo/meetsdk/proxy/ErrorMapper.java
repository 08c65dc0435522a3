/*
 * Translates a native media error into an SDK error, starting from code 1 and replacing it only
 * for a few known type and code pairs, with the media type deciding one of them.
 */
package com.belrazo.meetsdk.proxy;

import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.error.MeetErrorImpl;

/**
 * Maps native media error types and codes to SDK errors.
 */
public final class ErrorMapper {

    public static MeetError mapError(MeetSdk.MediaType type, int errorType, int errorCode) {
        MeetError error = MeetErrorImpl.create(1);
        // Inside type 10 only codes 31 and 32 are mapped, so type 10 with code 13 stays 1, while
        // type 4 with code 13 becomes 3.
        if (errorType == 10) {
            switch (errorCode) {
                case 31:
                    if (type == MeetSdk.MediaType.Audio) {
                        error = MeetErrorImpl.create(1027);
                    } else {
                        error = MeetErrorImpl.create(1283);
                    }
                    break;
                case 32:
                    error = MeetErrorImpl.create(1028);
                    break;
            }
        } else if (errorCode == 13 || errorCode == 9) {
            error = MeetErrorImpl.create(3);
        }
        return error;
    }

}
