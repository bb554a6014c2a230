package com.torrorel.detect_cardface;

import android.graphics.Bitmap;

/**
 * 
 * This interface will be use for inform the sdk the bitmap of cropped card image and faceImage from card.
 * all methodes are abstract 
 *
 */
public interface OnFaceCardDetect {

	
	/**
	 * This methode informe the sdk that a bitmap of cropped card and its face 
	 * @param cardImage cropped card image
	 * @param faceImage face picture cut from card
	 */
    void onFaceDetect(Bitmap cardImage, Bitmap faceImage);
	
}
