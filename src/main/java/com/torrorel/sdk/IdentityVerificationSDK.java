/*
 * Wraps a single LocalLiveSdkClass delegate in a public facade for the identity verification flow.
 * The host passes its Activity, a key and a listener to Init, chooses Workflow modules, calls
 * Start, and reads captured images, response headers and IDs back through getters. Most methods
 * forward unchanged to the private delegate that is created with each facade object. A separate
 * group calls static PublicVals methods instead, so those settings are not tied to any one facade
 * object.
 */
package com.torrorel.sdk;

import android.graphics.Bitmap;

import com.torrorel.othertools.LocalLiveSdkClass;
import com.torrorel.othertools.PublicVals;

import cz.msebera.android.httpclient.Header;

public class IdentityVerificationSDK
{
	/**
	 * Assigned only here and never replaced in this class, so every forwarded call on one facade
	 * object reaches the same delegate for that object's lifetime.
	 */
	private LocalLiveSdkClass gLocalLiveSdkClass = new LocalLiveSdkClass();

	/**
	 * The header methods manage HTTP header name and value parameters held by the delegate; this
	 * class keeps no copy of them.
	 */
	public void HTTP_Header_addParam(String Name, String Value)
	{
		gLocalLiveSdkClass.HTTP_Header_addParam(Name, Value);
	}

	/**
	 * Names and Values arrive as two separate arrays and are passed through as given; the boolean
	 * comes straight from the delegate.
	 */
	public boolean HTTP_Header_addParams(String[] Names, String[] Values)
	{
		return gLocalLiveSdkClass.HTTP_Header_addParams(Names, Values);
	}

	public void HTTP_Header_clearParams()
	{
		gLocalLiveSdkClass.HTTP_Header_clearParams();
	}

	public int HTTP_Header_getCount()
	{
		return gLocalLiveSdkClass.HTTP_Header_getCount();
	}

	public String[] HTTP_Header_getNames()
	{
		return gLocalLiveSdkClass.HTTP_Header_getNames();
	}

	public String[] HTTP_Header_getValues()
	{
		return gLocalLiveSdkClass.HTTP_Header_getValues();
	}

	/**
	 * Hands the Activity, the first key and the listener to the delegate; the listener's interface
	 * declares the send-state, result and MRZ callbacks.
	 */
	public void Init(android.app.Activity MainActivity, String Key1, IdentityVerificationSDK_EventListener IdentityVerificationSDK_EventListener)
	{
		gLocalLiveSdkClass.Init(MainActivity, Key1, IdentityVerificationSDK_EventListener);
	}
		
	/**
	 * The module methods map the public Workflow value onto the delegate's plan methods; the int
	 * results of add and remove come back unchanged from addPlan and removePlan.
	 */
	public int addModule(IdentityVerificationSDK_EventListener.Workflow module)
	{
		return gLocalLiveSdkClass.addPlan(module);
	}
	
	public int removeModule(IdentityVerificationSDK_EventListener.Workflow module)
	{
		return gLocalLiveSdkClass.removePlan(module);
	}
	public void clearModules()
	{
		gLocalLiveSdkClass.clearPlans();
	}

	public boolean existModule(IdentityVerificationSDK_EventListener.Workflow module)
	{
		return  gLocalLiveSdkClass.existPlan(module);
	}

	public IdentityVerificationSDK_EventListener.enmSelfieState getSelfieState ()
	{
		return gLocalLiveSdkClass.getSelfieState();
	}

	public void setSelfieState(IdentityVerificationSDK_EventListener.enmSelfieState SelfieState)
	{
		gLocalLiveSdkClass.setSelfieState(SelfieState);
	}
	
	public void setApplicationID(int ApplicationID)
	{
		gLocalLiveSdkClass.setApplicationID(ApplicationID);
	}

	public int getApplicationID()
	{
		return gLocalLiveSdkClass.getApplicationID();
	}

	public void setKey2(String Key2)
	{
		gLocalLiveSdkClass.SetKey2(Key2);
	}

	public void setKey3(String Key3)
	{
		gLocalLiveSdkClass.SetKey3(Key3);
	}

	public void setKey4(String Key4)
	{
		gLocalLiveSdkClass.SetKey4(Key4);
	}

	public String getKey2()
	{
		return gLocalLiveSdkClass.getKey2();
	}

	public String getKey3()
	{
		return gLocalLiveSdkClass.getKey3();
	}

	public String getKey4()
	{
		return gLocalLiveSdkClass.getKey4();
	}

	public void setBaseURL(String baseURL)
	{
		gLocalLiveSdkClass.setBaseURL(baseURL);
	}
	
	public String getBaseURL()
	{
		return  gLocalLiveSdkClass.getBaseURL();
	}

	public void setUserID(String UserID)
	{
		gLocalLiveSdkClass.setUserID(UserID);
	}

	public void setReferenceID(String ReferenceID)
	{
		gLocalLiveSdkClass.setUserID(ReferenceID);
	}

	public String getUserID()
	{
		return gLocalLiveSdkClass.getUserID();
	}

	public String getReferenceID()
	{
		return gLocalLiveSdkClass.getUserID();
	}

	public void setDefaultHasImage(boolean has)
	{
		gLocalLiveSdkClass.setDefaultHasImage(has);
	}

	public boolean getDefaultHasImage()
	{
		return gLocalLiveSdkClass.getDefaultHasImage();
	}

	public boolean getShowLogos()
	{
		return gLocalLiveSdkClass.getShowLogos();
	}
	
	public void setReactMode(boolean has)
	{
		gLocalLiveSdkClass.setReactMode(has);
	}
	public boolean getReactMode()
	{
		return gLocalLiveSdkClass.getReactMode();
	}

	public String getGlobalMessage()
	{
		return gLocalLiveSdkClass.getGlobalMessage();
	}
	
	public void setEngineMODE(int mode)
	{
		gLocalLiveSdkClass.setEngineMODE(mode);
	}

	public void Start()
	{
		gLocalLiveSdkClass.Start();
	}
	
	public void setActiveSound(boolean ActiveSound)
	{
		gLocalLiveSdkClass.setActiveSound(ActiveSound);
	}
	public boolean getActiveSound()
	{
		return gLocalLiveSdkClass.getActiveSound();
	}
	public void setActiveGetSent(boolean ActiveGetSent)
	{
		gLocalLiveSdkClass.setActiveGetSent(ActiveGetSent);
	}
	public boolean getActiveGetSent()
	{
		return gLocalLiveSdkClass.getActiveGetSent();
	}
	public void setActiveVoiceCheckWithASR(boolean ActiveVoiceCheckWithASR)
	{
		gLocalLiveSdkClass.setActiveVoiceCheckWithASR(ActiveVoiceCheckWithASR);
	}
	public boolean getActiveVoiceCheckWithASR()
	{
		return gLocalLiveSdkClass.getActiveVoiceCheckWithASR();
	}
	/**
	 * The image getters return the delegate's Bitmap references directly; this class makes no copy
	 * and adds no null check.
	 */
	public Bitmap getImage_Card_Card()
	{
		return gLocalLiveSdkClass.getImage_Card_Card();
	}
	public Bitmap getImage_Card_Face()
	{
		return gLocalLiveSdkClass.getImage_Card_Face();
	}
	public Bitmap getImage_Selfie_Face()
	{
		return gLocalLiveSdkClass.getImage_Selfie_Face();
	}
	public Bitmap getImage_Liveness_SimapleFrame()
	{
		return gLocalLiveSdkClass.getImage_Liveness_SimapleFrame();
	}
	public Bitmap getImage_MRZ_Card()
	{
		return gLocalLiveSdkClass.getImage_MRZ_Card();
	}
	public String getInternalID()
	{
		return gLocalLiveSdkClass.getInternalID();
	}

	public void setCheckVPN(boolean doCheck)
	{
		gLocalLiveSdkClass.setCheckVPN(doCheck);
	}

	public boolean getCheckVPN()
	{
		return gLocalLiveSdkClass.getCheckVPN();
	}

	/**
	 * From here through getDoCheckFaceInRect, values live in static PublicVals state rather than
	 * in gLocalLiveSdkClass. Setting one through any facade object therefore changes what every
	 * other facade object's getter returns.
	 */
	public void setShowSendDialog(boolean ShowSendDialog)
	{
		PublicVals.setShowSendDialog( ShowSendDialog );
	}
	public boolean getShowSendDialog()
	{
		return PublicVals.getShowSendDialog();
	}
	
	public void setLivenessLockScreen(boolean param)
	{
		PublicVals.setEnableScreenshotLockAndBackShareScreen(param);
	}
	
	public boolean getLivenessLockScreen()
	{
		return PublicVals.getEnableScreenshotLockAndBackShareScreen();
	}
	
	/**
	 * The init result code and its text are read from PublicVals, not from this object's delegate.
	 */
	public int getInitErrorCode()
	{
		return PublicVals.getInitedResult();
	}

	public String getInitErrorString()
	{
		return PublicVals.getInitResultString();
	}
	
	public void setDoCheckGaze(boolean doCheckGaze)
	{
		PublicVals.setIsCheckGaze(doCheckGaze);
	}

	public boolean getDoCheckGaze()
	{
		return PublicVals.getIsCheckGaze();
	}
	
	public void setDoCheckMultiFace(boolean doCheckMultiFace)
	{
		PublicVals.setIsCheckMultiFace(doCheckMultiFace);
	}

	public boolean getDoCheckMultiFace()
	{
		return PublicVals.getIsCheckMultiFace();
	}
	
	public void setDoCheckPOS(boolean doCheckPOS)
	{
		PublicVals.setIsCheckPOS(doCheckPOS);
	}
	public boolean getDoCheckPOS()
	{
		return PublicVals.getIsCheckPOS();
	}
	public void setDoCheckFaceNotFind(boolean doCheckFaceNotFind)
	{
		PublicVals.setIsCheckFaceNotFind(doCheckFaceNotFind);
	}
	public boolean getDoCheckFaceNotFind()
	{
		return  PublicVals.getIsCheckFaceNotFind();
	}
	public void setDoCheckFaceInRect(boolean doCheckFaceInRect)
	{
		PublicVals.setIsCheckFaceInRect(doCheckFaceInRect);
	}
	public boolean getDoCheckFaceInRect()
	{
		return PublicVals.getIsCheckFaceInRect();
	}

	/**
	 * Back on the delegate: additional headers come back as a single String, and the full set as
	 * an array of the Header type from the cz.msebera HttpClient package.
	 */
	public String getHTTP_Response_Additional_Headers()
	{
		return gLocalLiveSdkClass.getResponseAdditionalHeaders();
	}
	public Header[] getHTTP_Response_Headers()
	{
		return gLocalLiveSdkClass.getResponseHeaders();
	}
	/**
	 * The face image goes in as a byte array but getExternalFaceImage returns a Bitmap, so any
	 * conversion between the two happens in the delegate.
	 */
	public void setExternalFaceImage(byte[] ExternalFaceImage)
	{
		gLocalLiveSdkClass.setExternalFaceImage(ExternalFaceImage);
	}
	public Bitmap getExternalFaceImage()
	{
		return gLocalLiveSdkClass.getExternalFaceImage();
	}
	/**
	 * Unlike the other getImage methods, this one returns raw bytes rather than a Bitmap.
	 */
	public byte[] getImage_Speaker_Voice()
	{
		return gLocalLiveSdkClass.getImage_Speaker_Voice();
	}

	public void setParamEx(String param)
	{
		gLocalLiveSdkClass.setParamEx(param);
	}

	
}
