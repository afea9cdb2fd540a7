/*
 * When the splash ends, it launches GameActivity and finishes itself, on a white background.
 */
package com.garrania.support;

import android.content.Intent;
import android.graphics.Color;

import com.hirealgameuc.GameSplashActivity;

public class SplashActivity extends GameSplashActivity
{
  public void onSplashStop()
  {
    startActivity(new Intent(this, GameActivity.class));
    finish();
  }

  public int getBackgroundColor()
  {
    return Color.WHITE;
  }
}
