/*
 * Chooses a fallback avatar and loads the image URL with it. A watch starts from the baby icon and
 * anyone else from the generic relative icon; a name equal to one of eight fixed relative names
 * then swaps in that relative's icon, even for a watch. The chosen drawable id goes with imgUrl to
 * PicassoUtils.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.widget.ImageView;

import com.telvetec.childwatch.R;

public class DefaultAvatarHelper {

    public static void showDefaultAvatar(Context context, String name,
                                         ImageView avatar, String imgUrl, boolean isWatch) {
        int defalutAvatarId;
        if (isWatch) {
            defalutAvatarId = R.mipmap.defalut_baby;
        } else {
            defalutAvatarId = R.mipmap.relative_other;
        }
        // Switching on a String needs a non-null name; a null name throws NullPointerException.
        switch (name) {
            case "奶奶":
                defalutAvatarId = R.mipmap.relative_nainai;
                break;
            case "爷爷":
                defalutAvatarId = R.mipmap.relative_yeye;
                break;
            case "外婆":
                defalutAvatarId = R.mipmap.relative_waipo;
                break;
            case "外公":
                defalutAvatarId = R.mipmap.relative_waigong;
                break;
            case "爸爸":
                defalutAvatarId = R.mipmap.relative_baba;
                break;
            case "妈妈":
                defalutAvatarId = R.mipmap.relative_mama;
                break;
            case "哥哥":
                defalutAvatarId = R.mipmap.relative_gege;
                break;
            case "姐姐":
                defalutAvatarId = R.mipmap.relative_jiejie;
                break;
        }
        PicassoUtils.showImage(context, imgUrl, defalutAvatarId, avatar);
    }
}
