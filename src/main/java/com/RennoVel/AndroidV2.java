/*
 * An Activity that shows a live video stream with rows of channel buttons, pan/tilt/zoom buttons,
 * and play, pause, snapshot, settings, group-paging and about controls. onCreate loads the first
 * saved connection record from the history XML into StreamData, creates the MEPlayerCore, wires
 * the listeners and then starts two threads. One thread polls the player state every 500 ms and
 * posts to two Handlers on the main thread: mStatusHandler updates the status text, buttons and
 * orientation, and mRestartHandler stops and restarts playback on codes 3, -9, -10 and -11. The
 * other thread calls P2plicense.Getp2pLicense and kills the process if the result is negative. The
 * public static fields CurrentChannel, mIsPlaying, mSnapPicture, IsinPlayerView, mPlayerCore and
 * mImageView hold shared state, and ThreadisTrue keeps the polling loop alive.
 */
package com.RennoVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RennoVel.History.ReadXML;
import com.RennoVel.MEPlayerLayer.MEPlayerCore;
import com.RennoVel.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AndroidV2 extends Activity  implements View.OnClickListener, View.OnTouchListener {

	private static final String LOG_TAG = "AndroidV2";

	/**
	 * Request code for the settings screen; onActivityResult matches it to refresh the title and
	 * restart playback.
	 */
	public static final int RESULT_SETTINGS = 4;
	
	/**
	 * When this request code comes back, onActivityResult only logs it.
	 */
	public static final int RESULT_SNAP = 5;
	
	/**
	 * Assigned in onCreate; onConfigurationChanged switches its scale type between FIT_XY and
	 * FIT_CENTER.
	 */
	public static ImageView mImageView = null;
	
	
	public static String DEF_ADDRESS = "dvr-host.example";
	
	
	/**
	 * Slots 0 to 9 are PTZ buttons that index PTZ_List. Slots 10 to 73 are channel buttons for
	 * zero-based channels 0 to 63, where channel = slot - 10.
	 */
	private Button[] mCH =  new Button[74];
	
	private boolean[] mIsSel = new boolean[74];
	
	/**
	 * Indexed by PTZ button slot 0 to 9; the values are the MD_ and ACTION_ codes below.
	 */
	private int[] PTZ_List = new int[] {MD_UP, MD_DOWN, MD_LEFT, MD_RIGHT, ACTION_ZOOMADD, ACTION_ZOOMReduce,
			ACTION_FOCUSADD, ACTION_FOCUSReduce, ACTION_Circle_Add, ACTION_Circle_Reduce};
	
	private ImageButton mPlay;
	private ImageButton mPause;
	private ImageButton mSnap;
	private ImageButton mSettings;
	private ImageButton mGroup;
	private ImageButton mGroup_Back;
	private ImageButton mAbout;

	private TextView mTitle;
	
	
	
	public TextView mStatusBar;
	
	/**
	 * Set true when the polled state is 1 and false when it is 2; the snap button refuses to act
	 * unless it is true.
	 */
	public static boolean mIsPlaying = false;
	
	/**
	 * Set true by the snap button only while playing with external storage mounted.
	 */
	public static boolean mSnapPicture = false;
	
	/**
	 * Zero-based channel passed to every Player_Start call. Touching channel slot 12 makes it 2.
	 */
	public static short CurrentChannel = 0;
	
	

	private LinearLayout mTitleLinear;
	private LinearLayout mCLinear;
	private LinearLayout mPlayLinear;
	private LinearLayout mStatusLinear;
	
	 private static LinearLayout.LayoutParams LP_FULL; 

	
	public static MEPlayerCore mPlayerCore = null;
	/**
	 * The polling loop queries the state and posts messages only while this is true. It is cleared
	 * before the settings screen opens and set again when that screen returns.
	 */
	public static boolean IsinPlayerView = true;
	
	/**
	 * 74 view ids in slot order, read into mCH by the onCreate loop; its length must stay equal to
	 * mCH's size and the hard-coded bound 74.
	 */
	private int[] IButton_List = new int[] {R.id.ch1, R.id.ch2, R.id.ch3, R.id.ch4, R.id.ch5, R.id.ch6, R.id.ch7, R.id.ch8, R.id.ch9, R.id.ch10, R.id.ch11, R.id.ch12, R.id.ch13, R.id.ch14,
			R.id.ch15, R.id.ch16, R.id.ch17, R.id.ch18, R.id.ch19, R.id.ch20,
			R.id.ch21, R.id.ch22, R.id.ch23, R.id.ch24,R.id.ch25,R.id.ch26,R.id.ch27,R.id.ch28,
			R.id.ch29, R.id.ch30, R.id.ch31, R.id.ch32, R.id.ch33, R.id.ch34, R.id.ch35, R.id.ch36,
			R.id.ch37, R.id.ch38, R.id.ch39, R.id.ch40, R.id.ch41, R.id.ch42, R.id.ch43, R.id.ch44, 
			R.id.ch45, R.id.ch46, R.id.ch47, R.id.ch48, R.id.ch49, R.id.ch50, R.id.ch51, R.id.ch52,
			R.id.ch53, R.id.ch54, R.id.ch55, R.id.ch56, R.id.ch57, R.id.ch58, R.id.ch59, R.id.ch60,
			R.id.ch61, R.id.ch62, R.id.ch63, R.id.ch64, R.id.ch65, R.id.ch66, R.id.ch67, R.id.ch68,
			R.id.ch69, R.id.ch70, R.id.ch71, R.id.ch72, R.id.ch73, R.id.ch74};
	
	/**
	 * Index of the channel group now shown, kept in 0..GroupNum-1; group g covers slots 4g+10 to
	 * 4g+13.
	 */
	int mGroupNbr=0;
	/**
	 * With 4 groups, paging covers slots 10 to 25 only, which is channels 0 to 15.
	 */
	int GroupNum=4;
	
	private boolean mIsOriginImage = true;
	
	
	/**
	 * Camera action codes sent through SetPtz while a PTZ button is held down.
	 */
	public static final byte ACTION_ZOOMReduce = 0x05;
	public static final byte ACTION_ZOOMADD = 0x06;
	public static final byte ACTION_FOCUSADD = 0x07;
	public static final byte ACTION_FOCUSReduce = 0x08;
	public static final byte ACTION_Circle_Add = 0x0d;
	public static final byte ACTION_Circle_Reduce = 0x0e;
	
	
	/**
	 * Sent on ACTION_UP to end any movement started by a PTZ button.
	 */
	public static final byte MD_STOP = 0x00;
	public static final byte MD_UP = 0x09;
	public static final byte MD_DOWN = 0x0a;
	public static final byte MD_LEFT = 0x0b;
	public static final byte MD_RIGHT = 0x0c;
	
	/**
	 * Value onTouch returns for channel buttons: false after a down event, true after an up event,
	 * unchanged for other actions.
	 */
	public boolean flag = false;
	

	private Handler mStatusHandler=null;
	private Handler mRestartHandler = null;
	/**
	 * Loop condition of the polling thread. It is set true in onCreate and cleared by the back
	 * key, onDestroy, or a failed license check.
	 */
	private boolean ThreadisTrue=false;
	
	/**
	 * Read once in onCreate while in portrait; a screenHeight of 320 selects the smaller text
	 * sizes in onTouch.
	 */
	int screenWidth =0;
	int screenHeight =0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Ensure portrait orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.main);

		mPlay = findViewById(R.id.play);
		mPause = findViewById(R.id.pause);
		mSnap = findViewById(R.id.snap);
		mSettings = findViewById(R.id.settings);
		mGroup = findViewById(R.id.group);
		mGroup_Back = findViewById(R.id.group1);
		mAbout = findViewById(R.id.about);
		mTitle = findViewById(R.id.maintitlebar);

		
		mTitleLinear = findViewById(R.id.titilelinear);
		mCLinear = findViewById(R.id.controllinear);
		mPlayLinear = findViewById(R.id.playerlinear);
		
		
		mImageView = findViewById(R.id.imageview);
		
		mStatusBar= findViewById(R.id.statusbar);
		mStatusLinear = findViewById(R.id.StatusLinear);
		 
		 
	        // Dimensions are taken after the orientation is set to portrait, so width is the short
	        // side.
	        Display display = getWindowManager().getDefaultDisplay();
	        screenWidth = display.getWidth();
	        screenHeight = display.getHeight();
			LP_FULL = new LinearLayout.LayoutParams(screenHeight, screenWidth);
		
		// Labels from slot 10 onward read slot-9, so slot 10 shows "1". Every button gets this
		// activity as its touch listener; onClick is empty, so touch is the only input path for
		// channel and PTZ buttons.
		for(int i=0;i<74;i++)
		{
			mCH[i] = findViewById(IButton_List[i]);
			if(i>9)
				mCH[i].setText(String.valueOf(i-9));
			
			mCH[i].setOnTouchListener(this);
			mIsSel[i] = false;		
		}
		
		// A missing history file is created empty. Otherwise the first parsed record fills
		// address, port, user, password and show name. An empty list leaves the StreamData values
		// untouched, and an IOException is only printed.
		try{
			//get config history data from xml file
			File file = new File(StreamData.RecordXmlname);
			if(file.exists()==false){   
				file.createNewFile();
		    } else {
		    	// Try-with-resources closes the stream even if parsing throws.
		    	try (FileInputStream input= new FileInputStream(file)) {
		    	StreamData.myHistoryRecList = ReadXML.ReadoutXML(input);
		    	if(StreamData.myHistoryRecList.size()>0){
		    		StreamData.ADDRESS = StreamData.myHistoryRecList.get(0).getAd();
		    		StreamData.PORT = StreamData.myHistoryRecList.get(0).getPt();
		    		StreamData.USERID = StreamData.myHistoryRecList.get(0).getUn();
		    		StreamData.PASSWORD = StreamData.myHistoryRecList.get(0).getPw();
		    		StreamData.SHOWNAME = StreamData.myHistoryRecList.get(0).getSn();
		    	}
		    	}
		             
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}  
		
		
		StreamData.mContext = this;
		
		if(mTitle!=null)
		{
			mTitle.setText(StreamData.SHOWNAME);
		}
		
		// Must be true before the polling thread starts at the end of onCreate, or its loop would
		// exit at once.
		ThreadisTrue = true;
		
		mIsOriginImage = true;
		
		mIsPlaying = false;
		
		mGroupNbr=0;
		
		// mark the first channel button as selected
		mCH[10].setBackgroundResource(R.drawable.ch11_1);
				
		// init MEPlayerCore
		mPlayerCore = new MEPlayerCore();
		
		
		// Playback is stopped only when the state is 1. Polling is paused by clearing
		// IsinPlayerView, and onActivityResult undoes both when settings returns.
		mSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//sdk stop
				if(mPlayerCore.GetPlayerState() == 1)
					mPlayerCore.Player_Stop();
				
				IsinPlayerView = false;
				
				
				startActivityForResult(new Intent(AndroidV2.this, AndroidV2Settings.class), RESULT_SETTINGS);
			}
		});
		
		mPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPlayerCore.Player_Start(CurrentChannel);
			}
		});
		
		mPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPlayerCore.Player_Stop();
			}
		});
		
		// Snapshots are only requested by setting mSnapPicture; a toast explains the refusal when
		// not playing or when no storage is mounted.
		mSnap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(mIsPlaying)
				{
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						mSnapPicture = true;
						
						Toast.makeText(AndroidV2.this, R.string.savetips, Toast.LENGTH_SHORT).show();
						
					}
					else
					{
						Toast.makeText(AndroidV2.this, R.string.NoSdcard, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(AndroidV2.this, R.string.nopictips, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// Finds the shown group, hides its four slots, then shows the next group's four, wrapping
		// to slots 10-13 after the last group. Example: with 4 groups and mGroupNbr 3, slots 22-25
		// are hidden, 10-13 are shown, and mGroupNbr becomes (3+1)%4 = 0.
		mGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				
				
				for(int i=0;i<GroupNum;i++)
				{
					if(i==mGroupNbr)
					{
						
	                    for(int j=4*i+10;j<4*(i+1)+10;j++)
					    {
					    	mCH[j].setVisibility(View.GONE);
					    } 
					    
					    if(GroupNum == 1)
						{
						    for(int m=10;m<14;m++)
				            {
				                mCH[m].setVisibility(View.VISIBLE);
				            }
						}
						else
						{
					        if(i<=GroupNum-2)
				            {
				                for(int m=4*(i+1)+10;m<4*(i+2)+10;m++)
				                {
				                    mCH[m].setVisibility(View.VISIBLE);
				                }
				            }
				            else
					        {
							    for(int m=10;m<14;m++)
					            {
					                mCH[m].setVisibility(View.VISIBLE);
					            }
						    }
						}
						
					    
					    mGroupNbr=(mGroupNbr+1)%GroupNum;
					    break;
					}
				}
			}
		});
		
		// Wired only when the backward group button exists in the layout.
		if(mGroup_Back!=null){
			mGroup_Back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hides every paged slot, then shows the previous group, or the last group
					// when at 0. Java's % keeps the sign, so (0-1)%4 is -1; the check below wraps
					// it to GroupNum-1. Example: from group 0, slots 22-25 become visible and
					// mGroupNbr becomes 3.
					for(int i=0;i<GroupNum;i++)
					{
						// With a single group the index is forced to 0, so the only group is
						// always matched.
						if(GroupNum == 1)
						{
							mGroupNbr=0;
						}
						
						if(i==mGroupNbr)
						{
							if(mGroupNbr == 0)
							{
								
								for(int j=10;j<GroupNum*4+10;j++)
								{
									mCH[j].setVisibility(View.GONE);
								}
								
								
								for(int m=(GroupNum-1)*4+10;m<GroupNum*4+10;m++)
								{
									mCH[m].setVisibility(View.VISIBLE);
								}
							}
							else
							{
								for(int j=10;j<GroupNum*4+10;j++)
								{
									mCH[j].setVisibility(View.GONE);
								}
								
								for(int m=4*(i-1)+10;m<4*i+10;m++)
								{
									mCH[m].setVisibility(View.VISIBLE);
								}
							}
						
							mGroupNbr=(mGroupNbr-1)%GroupNum;
							if(mGroupNbr<0)
							   mGroupNbr=GroupNum-1;
							break;
						}
					}
				}
			});
		}
		
		// Any failure to open the about screen is printed and otherwise ignored.
		mAbout.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(AndroidV2.this, AndroidV2About.class));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// restart the player on connection or network errors
		mRestartHandler = new Handler()
		{
			// Created on the main thread in onCreate, so messages from the polling thread are
			// handled there. msg.what holds the state code; only 3, -9, -10 and -11 act, and all
			// other codes pass through untouched.
			public void handleMessage(Message msg)
			{
				if((msg.what==-9)||(msg.what==3)||(msg.what==-10)||(msg.what==-11))
			    {
					if(msg.what==3)
			    	{
			    		Log.e("Reconect", "Statue_ConnectFail");
						mStatusBar.setText(R.string.connectserverfail);
			    	}
			    	else if(msg.what==-9)
			    	{
			    		Log.e("Reconect", "SDKError.NET_ERRO");
			    	}
			    	else if(msg.what==-10)
			    	{
			    		Log.e("Reconect", "SDKError.NET_NODATAERRO");
			    	}
			    	else if(msg.what==-11)
			    	{
			    		Log.e("Reconect", "SDKError.Exception_ERRO");
			    	}
			    	
			    	// Stop comes before start on each of these codes, so a restart happens on
			    	// every 500 ms poll for as long as the error state persists.
			    	mPlayerCore.Player_Stop();
			    	mPlayerCore.Player_Start(CurrentChannel);
	    			
			    }
				
				super.handleMessage(msg);
				
			}
		};

		//in the Handler call the player statue
		mStatusHandler = new Handler()
		 {
			 // The message carries no data, so the state is read again here and may differ from
			 // the value the polling thread logged. Codes not listed leave the UI as it is.
			 public void handleMessage(Message msg)
             {
                 //process incoming messages here
				 
				 	int ret = GetPlayerState();
				 	
					if(ret==3)
					{
						mStatusBar.setText(R.string.connectserverfail);
						mPlay.setVisibility(View.VISIBLE);
						mPause.setVisibility(View.GONE);
					}
					else if(ret==-9)
					{
						mStatusBar.setText(R.string.networkerro);
					}
					else if(ret==-10)
					{
						mStatusBar.setText(R.string.noresponse);
					}
					else if(ret==1)
					{
						mStatusBar.setText(R.string.play);
						mIsPlaying = true;
						
						mPlay.setVisibility(View.GONE);
						mPause.setVisibility(View.VISIBLE);
						
						// Rotation is allowed only while playing; state 2 locks the screen back to
						// portrait.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					else if(ret==-1)
					{
						// Codes -1 and -2 show both the status text and a dialog, then stop
						// playback.
						mStatusBar.setText(R.string.passworderro);
						
						openOptionsDialog(getResources().getString(R.string.passworderro));
						
						mPlayerCore.Player_Stop();
					}
					else if(ret==-2)
					{
						mStatusBar.setText(R.string.usererro);
						
						openOptionsDialog(getResources().getString(R.string.usererro));
						
						mPlayerCore.Player_Stop();
					}
					else if(ret==-3)
					{
						mStatusBar.setText(R.string.loginfail);
					}
					else if (ret == -5)
					 {
						 mStatusBar.setText("Locked user");
						 mPlayerCore.Player_Stop();
					 }
					else if(ret==4)
					{
						mStatusBar.setText(R.string.connectserver);
					}
					else if(ret==5)
					{
						mStatusBar.setText(R.string.connectserversucess);
					}
					else if(ret==-12)
					{
						// Codes -12 and -13 show only a dialog, with no status text, and stop
						// playback.
						openOptionsDialog(getResources().getString(R.string.invaliddevice));
						
						mPlayerCore.Player_Stop();
					}	
					else if(ret==-13)
					{
						openOptionsDialog("Beyond the max channel!");
						
						mPlayerCore.Player_Stop();
					}	
					else if(ret==2)
					{
						mStatusBar.setText(R.string.stop);
						mPlay.setVisibility(View.VISIBLE);
						mPause.setVisibility(View.GONE);
						
						// State 2 restores the play button, locks portrait and clears mIsPlaying,
						// so snapshots are refused.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						
						mIsPlaying = false;
					}
				 
				 super.handleMessage(msg);
             }
		 };
		//refresh player statue
        Thread ThreadGetStatu = new Thread(new Runnable() {
		   public synchronized void run() {
        	   GetPlayerStateThread();
            }
        });
        // One below normal priority, so polling yields to the UI thread.
        ThreadGetStatu.setPriority(Thread.NORM_PRIORITY-1);
        // Started only after both handlers are assigned, because GetPlayerStateThread posts to
        // them on its first pass.
        ThreadGetStatu.start(); 
        
		//[start p2plicense]
        Thread ThreadGetP2plicense = new Thread(new Runnable() {
	           public synchronized void run() {
	        	   
	        	    	// A non-negative result does nothing. A negative one stops polling and
	        	    	// playback, then ends the whole process.
	        	    	int ret = P2plicense.Getp2pLicense();
	     	           	if(ret <0){
	     	           		//[If get p2plicense Fail stop play]
	    		    		ThreadisTrue = false;
	    		  			mPlayerCore.Player_Stop();
	    		  			
	    		  			android.os.Process.killProcess(android.os.Process.myPid());
	    		  			return;
	     	           	}
	     	           	 
	            }
	        });
        ThreadGetP2plicense.start();
        
        
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Runs whatever the result code is: it shows SHOWNAME as it now stands, re-enables polling
		// and restarts playback on CurrentChannel.
		if(RESULT_SETTINGS == requestCode)
		{
			if(mTitle != null)
			{
				mTitle.setText(StreamData.SHOWNAME);
			}
			
			IsinPlayerView = true;
			
			mPlayerCore.Player_Start(CurrentChannel);
		}
		else if(RESULT_SNAP == requestCode)
		{
			Log.i(LOG_TAG, "RESULT_SNAP");
		}
	}

	
	/**
	 * Intentionally empty; the buttons are driven by onTouch.
	 */
	@Override
	public void onClick(View v) {
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On the down event, switching to another channel always restarts the player; touching
		// the current one restarts it only when the state is not 1 (playing).
		int ret = GetPlayerState();
		// Channel slots are checked first. A matching button returns from inside the loop, so the
		// PTZ branch never runs for channel buttons.
		for(int i=10;i<74;i++)
		{
			if(v==mCH[i])
			{	
				// Example: touching slot 12 while CurrentChannel is 0 sets it to 2 and starts
				// channel 2. Touching the current channel again restarts it only when the state is
				// not 1.
				if(event.getAction()==MotionEvent.ACTION_DOWN && CurrentChannel != (i - 10))
				{
					CurrentChannel = (short)(i - 10);
					mPlayerCore.Player_Start(CurrentChannel);
				} else if (event.getAction()==MotionEvent.ACTION_DOWN && ret != 1){		
					mPlayerCore.Player_Start(CurrentChannel);
				}
			    
						// Press feedback: down shows the highlighted drawable and larger text (22
						// or 30, depending on whether screenHeight is 320), and up restores the
						// normal drawable at 16 or 22.
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mCH[i].setBackgroundResource(R.drawable.ch11_1h);
							if(screenHeight==320)
							{
								mCH[i].setTextSize(22);
							} else {
								mCH[i].setTextSize(30);
							}
			
							flag = false;
						}
						else if(event.getAction()==MotionEvent.ACTION_UP)
						{
							mCH[i].setBackgroundResource(R.drawable.ch11_1);
							if(screenHeight==320)
							{
								mCH[i].setTextSize(16);
							} else {
								mCH[i].setTextSize(22);
							}
							flag = true;
							
						}
				// Runs on every event, so only the touched slot keeps a non-default background.
				for(int j=10;j<74;j++)   //Clean/original other seleted item
				{
					if(j!=i)
						mCH[j].setBackgroundResource(R.drawable.ch11_0);
				}
				
				return flag;
			}		
		}
		//control PTZ
		if(ret == 1){
			for(int i=0;i<10;i++)
			{
				if(v==mCH[i])
				{	
						// Down sends PTZ_List[i]; for example, slot 2 sends MD_LEFT. The calling
						// thread then pauses 200 ms. Up sends MD_STOP.
						if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							// execute PTZ control
							mPlayerCore.SetPtz(PTZ_List[i]);
							try {
					            Thread.sleep(200);
					        } catch (InterruptedException e) {
					            e.printStackTrace();
					        }
							Log.w("test","ptzcode is "+PTZ_List[i]);
						}
						else if(event.getAction()==MotionEvent.ACTION_UP)
						{
							// stop PTZ control
							mPlayerCore.SetPtz(MD_STOP);
							Log.w("test","STOP");
						}
						
						break;
					
				}		
			}
		}
		return false;
	}
	

	   /**
	    * Returns 0 when mPlayerCore has not been created; 0 matches no branch in either handler,
	    * so nothing reacts to it.
	    */
	   public int GetPlayerState(){
		   if(mPlayerCore!=null)
		   	return mPlayerCore.GetPlayerState();
		   else 
		   	return 0;
	}
	   
	   //refresh player statue
		public void GetPlayerStateThread()
	  	{
	    	// The try wraps the whole loop, so any exception, including an interrupt during sleep,
	    	// ends polling for good.
	    	try
	        {
	        	Log.i("GetPlayerStateThread first", "player statu is:");
	    	  	while(true == ThreadisTrue)
	    	  	{
		    	  	if(IsinPlayerView)
		    	  	{
		    	  		int ret = GetPlayerState();
		    	  		
		    	  		Log.i("GetPlayerStateThread", "player statu is:"+ret);
		    	        // An empty message; mStatusHandler reads the state on its own when it
		    	        // handles it.
		    	        mStatusHandler.sendMessage(mStatusHandler.obtainMessage());
		    	        
		    	      //when loss packet ret will be -9/-10/-11,we need stop and play again!!!
		    	        if((ret==-9)||(ret==3)||(ret==-10)||(ret==-11))
		    	        {
		    	        	// A new Message per restart request keeps the error code in msg.what
		    	        	// for mRestartHandler.
		    	        	Message msg = new Message();
					   		msg.what=ret;
					   		mRestartHandler.sendMessage(msg);
		    	        	
		    	        }
		    	        
		    	  	}
		    	  	// The sleep runs even while IsinPlayerView is false, so the loop idles in 500
		    	  	// ms steps until ThreadisTrue is cleared.
		    	  	Thread.sleep(500);
		            
	    	  	}
	    	  
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	  	}
	    
	 // set layout for all views
	    @Override  
	    public void onConfigurationChanged(Configuration newConfig) {  
	          // Landscape hides the status, title, control and player rows and stretches the image
	          // with FIT_XY. Portrait shows them again and uses FIT_CENTER, which keeps the aspect
	          // ratio.
	          if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){  
	              
	        	mStatusLinear.setVisibility(View.GONE);
	          
	            if(mTitleLinear!=null)
	            {
	            	mTitleLinear.setVisibility(View.GONE);

	            }
	          	mCLinear.setVisibility(View.GONE);
	          	mPlayLinear.setVisibility(View.GONE);
	          	
	          	mImageView.setScaleType(ImageView.ScaleType.FIT_XY); 
	          }else{  
	        	mStatusLinear.setVisibility(View.VISIBLE);
	        	  
	        	  if(mTitleLinear!=null)
		            {
	        		  mTitleLinear.setVisibility(View.VISIBLE);
		            }
		          	mCLinear.setVisibility(View.VISIBLE);
		          	mPlayLinear.setVisibility(View.VISIBLE);	  	
		          	mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER); 
	          } 
	          super.onConfigurationChanged(newConfig);  
	      }

	    
	    // back key stops the player and kills the process
	    @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    	 // Back clears the loop flag, stops the player only when the state is 1, ends the
	    	 // process and reports the key as handled. Other keys get the default handling.
	    	 boolean bReturn = false;
	         switch(keyCode)  
	         {  
	         case KeyEvent.KEYCODE_BACK:
	    		//for player
	    		ThreadisTrue = false;
				if(GetPlayerState() == 1)
					mPlayerCore.Player_Stop();
				
				android.os.Process.killProcess(android.os.Process.myPid());
	    		
	         bReturn = true;
	         break;

	         default:
	        	 bReturn = super.onKeyDown(keyCode, event);
	         }
	         return bReturn;        
	    } 
	    
	    @Override
	    protected void onDestroy() {
	    	// The loop flag is cleared first so the polling thread stops posting while the
	    	// activity is torn down.
	    	ThreadisTrue = false;
	        super.onDestroy();
	        mPlayerCore.Player_Stop();
	    }
	 
	    
		/**
		 * Shows a dialog titled "Message" with a single OK button; its listener is empty, so
		 * pressing OK just dismisses the dialog.
		 */
		private void openOptionsDialog(String MessageTip) 
        { 
    	    new AlertDialog.Builder(this
            ).setTitle("Message"
            ).setMessage(MessageTip
            ).setPositiveButton("OK", 
            new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                
                }
                
            }
            ).show(); 
        } 
		
		
}
