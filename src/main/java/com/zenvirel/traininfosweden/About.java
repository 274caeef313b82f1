/*
 * Information screen with three buttons. One prefills a send intent with a subject and a recipient
 * and lets the user pick an app to send it. One opens a web page in whichever app handles viewing
 * the link. The third finishes the activity, returning to the screen that started it.
 */
package com.zenvirel.traininfosweden;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class About extends Activity {
    /** Called when the activity is first created. */
	
	private Button mSendEmailButton;
	private Button mFacebookButton;
	private Button mCloseButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
      
        mSendEmailButton = (Button) findViewById(R.id.SendEmailButton);
        mFacebookButton = (Button) findViewById(R.id.FacebookButton);
        mCloseButton = (Button) findViewById(R.id.CloseButton);

        mSendEmailButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
                // The message/rfc822 type set below narrows the chooser to apps that can send
                // email; EXTRA_EMAIL must be a String array even for a single recipient.
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Train Info Sweden");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                sendIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.send_email)));
            }
        });
        
        mFacebookButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
                String url = "http://social.example/pages/app-page";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        
        mCloseButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// About.this is needed because a plain finish() call here would resolve against
        		// the anonymous listener, not the activity.
        		About.this.finish();
            }
        });
    }
}
