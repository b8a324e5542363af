/*
 * Shows the splash layout for about half a second, then opens CleanerWAActivity and finishes
 * itself.
 */
package com.jalvino.anibytes.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvino.anibytes.R;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Thread thread1 = new Thread(){ @Override
        public void run() {
            try{
                sleep(500);
            }catch (InterruptedException e){
                e.printStackTrace();
            }finally {
                Intent intent = new Intent(SplashActivity.this,CleanerWAActivity.class);
                startActivity(intent);
                finish();
            }
        }
        };
        thread1.start();
    }
}
