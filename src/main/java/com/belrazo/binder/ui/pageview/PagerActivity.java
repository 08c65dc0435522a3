/*
 * Single-screen host for the page viewer fragment, plus static factories that build the intents
 * opening it. Every factory targets the activity class Navigator returns for 7, puts the binder's
 * object id under "binderId", wraps a file or page reference into a VO and adds one mode flag.
 * onCreate passes the intent extras to the fragment as arguments. applyPendingIntent then reads
 * the mode flags on each resume and on each new intent, removing each flag it sees so a mode
 * starts at most once per intent. Back presses go through the fragment's comment, editing and
 * recording state.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;

import org.parceler.Parcels;

/**
 * PageView Activity
 *
 */
public class PagerActivity extends BaseActivity {
    /**
     * Set in onCreate on both paths. It is null only if the restore lookup finds nothing; each
     * mode flag is then still removed but ignored.
     */
    private PageViewFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_page_detail);

        // On a fresh start the fragment is created here. After recreation the fragment manager has
        // already restored it, so it is only looked up, and it must sit in
        // R.id.layout_content_container for that lookup to find it.
        if (savedInstanceState == null) {
            // Create and add the fragment
            fragment = (PageViewFragment) Fragment.instantiate(this, PageViewFragment2.class.getName());

            Bundle bundle = null;
            Intent intent = getIntent();
            if(intent != null) {
                // All extras, including binderId, the entity VO and the mode flags, become the
                // fragment's arguments.
                bundle = intent.getExtras();
            }
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, bundle, "PageView");
        } else {
            // Get fragment instance
            fragment = (PageViewFragment)FragmentUtils.findFragmentById(getSupportFragmentManager(), R.id.layout_content_container);
        }
    }

    /**
     * 不可旋转
     */
    @Override
    protected boolean isOrientationFixed() {
        return true;
    }

    /**
     * Plain viewer intent. A null binder throws IllegalArgumentException. A null item, or one that
     * is neither a BinderFile nor a Page2 (a Folder2, say), adds no "entity" extra and leaves only
     * binderId.
     */
    public static Intent newIntent(Context context, Binder2 binder, EntityBase item) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivityClass(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (item != null) {
            if (item instanceof BinderFile) {
                // Only objectId and itemId travel in the VO, so the receiver rebuilds the entity
                // from those two ids.
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(item.getObjectId());
                fileVO.setItemId(item.getItemId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (item instanceof Page2) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(item.getObjectId());
                pageVO.setItemId(item.getItemId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
        }
        return intent;
    }

    /**
     * Same extras as newIntent plus autoEnableComment, which applyPendingIntent turns into opening
     * the comments. The folder argument is not read.
     */
    public static Intent newCommentIntent(Context context, Binder2 binder, Folder2 folder, EntityBase entity) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivityClass(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(entity.getObjectId());
                fileVO.setItemId(entity.getItemId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (entity instanceof Page2) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getItemId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
        }
        intent.putExtra("autoEnableComment", true);
        return intent;
    }

    /**
     * Adds autoEnableAnno, which applyPendingIntent turns into tryRefreshPage(true), and records
     * whether the annotation SDK is the caller. For that caller the activity opens without
     * animation.
     */
    public static Intent newAnnotationIntent(Context context, Binder2 binder, EntityBase entity, boolean callFromAnnotationSDK) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivityClass(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(entity.getObjectId());
                fileVO.setItemId(entity.getItemId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (entity instanceof Page2) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getItemId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
        }
        intent.putExtra("autoEnableAnno", true);
        intent.putExtra("caller_annotation_sdk", callFromAnnotationSDK);
        if (callFromAnnotationSDK) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        return intent;
    }

    /**
     * Unlike the other factories, this one puts the entity under "entity_file" or "entity_page",
     * the keys that the signing branches of applyPendingIntent read. The stage picks one flag:
     * PREPARING adds continue_prep_sign, SIGN adds my_turn_to_sign, VIEW adds view_sign_file, and
     * null adds none.
     */
    public static Intent newSigningIntent(Context context, Binder2 binder, EntityBase entity,
                                          SigningStage stage, boolean callFromAnnotationSDK) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivityClass(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(entity.getObjectId());
                fileVO.setItemId(entity.getItemId());
                intent.putExtra("entity_file", Parcels.wrap(fileVO));
            } else if (entity instanceof Page2) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getItemId());
                intent.putExtra("entity_page", Parcels.wrap(pageVO));
            }
        }
        if (stage == SigningStage.PREPARING) {
            intent.putExtra("continue_prep_sign", true);
        } else if (stage == SigningStage.SIGN) {
            intent.putExtra("my_turn_to_sign", true);
        } else if (stage == SigningStage.VIEW) {
            intent.putExtra("view_sign_file", true);
        }
        intent.putExtra("caller_annotation_sdk", callFromAnnotationSDK);
        if (callFromAnnotationSDK) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        return intent;
    }

    /**
     * The autoEditWebDoc branch unwraps "entity" as a BinderPageVO, so this intent is meant to
     * carry a Page2. With no entity the flag is consumed and no editor opens.
     */
    public static Intent newEditWebDocIntent(Context context, Binder2 binder, EntityBase entity, boolean callFromAnnotationSDK) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivityClass(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(entity.getObjectId());
                fileVO.setItemId(entity.getItemId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (entity instanceof Page2) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getItemId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
        }
        intent.putExtra("autoEditWebDoc", true);
        return intent;
    }

    /**
     * Adds startRecording, which applyPendingIntent does not read; the flag reaches the fragment
     * only through the arguments set in onCreate.
     */
    public static Intent newRecordingIntent(Context context, Binder2 binder, EntityBase entity) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivityClass(7));
        intent.putExtra("binderId", binder.getObjectId());

        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.setObjectId(entity.getObjectId());
                fileVO.setItemId(entity.getItemId());
                intent.putExtra("entity", Parcels.wrap(fileVO));
            } else if (entity instanceof Page2) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getItemId());
                intent.putExtra("entity", Parcels.wrap(pageVO));
            }
        }
        intent.putExtra("startRecording", true);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so the fragment field is set, and the launching intent's flags are
        // handled here. A new intent is followed by onResume, so applyPendingIntent runs twice for
        // it; the second run finds the flags already removed and does nothing.
        applyPendingIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, whose flags then replace the already
        // consumed ones of the old intent.
        setIntent(intent);
        applyPendingIntent();
    }

    private void applyPendingIntent() {
        Intent intent = super.getIntent();
        if(intent != null) {
            // Each branch tests hasExtra, reads the flag and removes it. The boolean value only
            // decides whether the fragment is told, so a false flag is still consumed.
            if (intent.hasExtra("autoEnableComment")) {
                boolean bSwitchToComments = intent.getBooleanExtra("autoEnableComment", false);
                intent.removeExtra("autoEnableComment");

                if (bSwitchToComments && fragment != null) {
                    ((PageViewFragment2)fragment).onCommentsClicked(null);
                }
            }

            if (intent.hasExtra("autoEnableAnno")) {
                boolean bSwitchToAnnotation = intent.getBooleanExtra("autoEnableAnno", false);
                intent.removeExtra("autoEnableAnno");

                if (bSwitchToAnnotation && fragment != null) {
                    ((PageViewFragment2)fragment).tryRefreshPage(true);
                }
            }

            // entity_file takes precedence over entity_page. Example: newSigningIntent with a
            // BinderFile and stage SIGN gives entity_file plus my_turn_to_sign, so startSignNow
            // receives the VO converted to a SignatureFile.
            if (intent.hasExtra("my_turn_to_sign")) {
                boolean bSwitchToSign = intent.getBooleanExtra("my_turn_to_sign", false);
                intent.removeExtra("my_turn_to_sign");

                if (bSwitchToSign && fragment != null) {
                    if (intent.hasExtra("entity_file")) {
                        BinderFileVO binderFileVO = Parcels.unwrap(intent.getParcelableExtra("entity_file"));
                        ((PageViewFragment2)fragment).startSignNow(binderFileVO.toSignatureFile());
                    } else if (intent.hasExtra("entity_page")) {
                        BinderPageVO binderPageVO = Parcels.unwrap(intent.getParcelableExtra("entity_page"));
                        ((PageViewFragment2)fragment).openSignaturePage(binderPageVO.toBinderPage());
                    }
                }
                intent.removeExtra("my_turn_to_sign");
            }

            // Only a file entity continues preparation. A page under entity_page is ignored here,
            // though the flag is still removed.
            if (intent.hasExtra("continue_prep_sign")) {
                boolean bContinuePrep = intent.getBooleanExtra("continue_prep_sign", false);
                if (bContinuePrep && fragment != null) {
                    if (intent.hasExtra("entity_file")) {
                        BinderFileVO binderFileVO = Parcels.unwrap(intent.getParcelableExtra("entity_file"));
                        ((PageViewFragment2)fragment).assignSigners(binderFileVO.toSignatureFile());
                    }
                }
                intent.removeExtra("continue_prep_sign");
            }

            if (intent.hasExtra("view_sign_file")) {
                boolean bContinuePrep = intent.getBooleanExtra("view_sign_file", false);
                if (bContinuePrep && fragment != null) {
                    if (intent.hasExtra("entity_file")) {
                        BinderFileVO binderFileVO = Parcels.unwrap(intent.getParcelableExtra("entity_file"));
                        ((PageViewFragment2)fragment).viewSignedFile(binderFileVO.toSignatureFile());
                    }
                }
                intent.removeExtra("view_sign_file");
            }

            // The flag is removed before the entity is read, so a missing entity does not leave it
            // to fire again on the next resume.
            if (intent.hasExtra("autoEditWebDoc")) {
                intent.removeExtra("autoEditWebDoc");

                Page2 binderPage = null;
                if (intent.hasExtra("entity")) {
                    BinderPageVO vo = Parcels.unwrap(intent.getParcelableExtra("entity"));
                    binderPage = vo.toBinderPage();
                }
                if (binderPage != null && fragment != null) {
                    ((PageViewFragment2)fragment).editWebNote(binderPage);
                }
            }
        }
    }

    /**
     * Chooses which signing flag newSigningIntent adds; each constant maps to exactly one extra.
     */
    public enum SigningStage {
        PREPARING, SIGN, VIEW
    }

    /**
     * Back first goes to hideComments while comments are visible, and is swallowed while editing.
     * The activity finishes only when recording is not paused.
     */
    @Override
    public void onBackPressed() {
        // isEditing is called through the PageViewFragment type, while the comment and recording
        // checks need the PageViewFragment2 cast.
        if (fragment != null) {
            if (((PageViewFragment2)fragment).isCommentsVisible()) {
                ((PageViewFragment2)fragment).hideComments();
                return;
            }
            if(fragment.isEditing()) {
                return;
            }
        }

        // Example: with comments hidden, no editing and recording paused, back is swallowed and
        // the activity stays open. With no fragment, the default back handling runs.
        if(fragment == null || !((PageViewFragment2)fragment).isRecordingPaused()) {
            super.onBackPressed();
        }
    }
}
