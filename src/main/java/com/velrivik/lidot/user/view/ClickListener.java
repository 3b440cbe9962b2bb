package com.velrivik.lidot.user.view;

/**
 * The two picture rows of PhotoSelectDialog.
 */
public interface ClickListener {
    void onTakePhotoClick();

    void onChoosePhotoClick();
}
