/*
 * Shows the contact page under a title bar, and makes the email text open a mail app addressed to
 * the contact address when it is tapped.
 */
package com.telbenex.wallpaper.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telbenex.wallpaper.market.base.TitleActivity;

public class ContactUsActivity extends TitleActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout view = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.contact_us, null);
        setContentView(view);
        setTitleRes(R.string.contact_us);
        TextView textView = (TextView) findViewById(R.id.email_text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI asks only for apps that handle email;
                // startActivity throws ActivityNotFoundException if no such app exists.
                Intent intent=new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:contact@mail.example"));
                startActivity(intent);
            }
        });
    }
}
