/*
 * Declares the callbacks a host implements to follow the SDK, together with the enums passed
 * through them. These cover a send-data state, a final enmResult, and an MRZ read result with its
 * text fields. Workflow is the type taken by IdentityVerificationSDK's module methods, and
 * enmSelfieState is the type of its selfie-state getter and setter.
 */
package com.torrorel.sdk;

public interface IdentityVerificationSDK_EventListener
{
	/**
	 * Each call carries one enmSendDataState value: onStart, onFinish, onSuccess or onFailure.
	 */
	void LiveSDK_onSendDataState(enmSendDataState State);

    /**
     * The constants are grouped by prefix: general outcomes first, then face-matching results with
     * FaceMatching_, speaker-verification results with Speakerfication_, and two MRZ outcomes at
     * the end.
     */
    @SuppressWarnings("unused")
    public enum enmResult
	{
		NotSet,
		Back,
		Success,
		Spoof,
		Ignore,
		Fail,
		Error,
		SendError,
		FaceNotFind,
		MultiFacefound,
		INITError,
		INTERNETError,
		VPNError,
		PosError,
		GazeError,
		FaceNotInRect,
		TimeOut,

		FaceVerifyError,
		VoiceVerifyError,

		FaceMatching_FaceNotFound1,
		FaceMatching_FaceNotFound2,
		FaceMatching_VerifySuccess,
		FaceMatching_BelongSamePerson,
		FaceMatching_BelongDifferentPerson,
		FaceMatching_NotVERIFY,
		
		Speakerfication_Success,
		Speakerfication_Sound1orSound2_IS_NULL,
		Speakerfication_Sound1orSound2_IS_EMPTY,
		Speakerfication_SOUND_FILE_SIZE_ERROR,
		Speakerfication_FILE_TYPE_IS_WRONG,
		Speakerfication_CORE_SERVICES_UNAVAILABLE,
		Speakerfication_Sound1orSound2_lENGTH_MORE_THAN_60secs,
		Speakerfication_Sound1orSound2_IS_NOT_CLEAR,
		Speakerfication_Sound1orSound2_HAS_PROBLEM_IN_TRIMING,
		Speakerfication_Sound1orSound2_lENGTH_LESS_THAN_3secs,
		Speakerfication_Sound1orSound2_HAS_AN_ENERGY_LESS_THAN_WE_NEED,
		Speakerfication_Sound1orSound2_FILE_CONVERSION_ERROR,
		Speakerfication_UNHANDLED_EXCEPTION,
		Speakerfication_TWO_VOICES_BELONG_TO_THE_SAME_PERSON,
		Speakerfication_TWO_VOICES_PROBABLY_BELONG_TO_THE_SAME_PERSON,
		Speakerfication_TWO_VOICES_PROBABLY_BELONG_DO_NOT_TO_THE_SAME_PERSON,
		Speakerfication_TWO_VOICES_DO_NOT_BELONG_TO_THE_SAME_PERSON,
		Speakerfication_Voice1NotClean,
		Speakerfication_Voice2NotClean,
		mrzError,
        mrzSuccess
    }

    @SuppressWarnings("unused")
    public enum enmSendDataState
	{
		onStart,
		onFinish,
		onSuccess,
		onFailure
	}
	/**
	 * Takes the same enmResult type that LiveSDK_onReadMRZ receives as its first argument.
	 */
	void LiveSDK_onResult(enmResult Result);

    enum enmCardStateOCR
    {
        csFront,
        csFrontBack
    }

    enum Workflow
    {
        Liveness_Detect,
        Voice_Record,
        IdCard_OCR,
        MRZ_Detect,
        PhotoId_Match,
        Selfie_Match,
        Speaker_Verify
    }

	/**
	 * Passes the MRZ fields and the box as JSON text, with the document type, its label and the
	 * MRZ text.
	 */
	void LiveSDK_onReadMRZ(IdentityVerificationSDK_EventListener.enmResult Result, String MRZFields, String MRZType, String MRZTypeLabel, String MRZText, String MRZBox);

    @SuppressWarnings("unused")
    enum enmSelfieState
    {
        ssAuto,
        ssManual
    }


}
