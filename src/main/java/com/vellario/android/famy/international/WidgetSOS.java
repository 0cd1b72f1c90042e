/*
 * Sets up the SOS home-screen widget: on each update, every widget instance gets a button that
 * opens SOSActivity.
 */
package com.vellario.android.famy.international;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WidgetSOS extends AppWidgetProvider
{
   @Override
   public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
   {
       super.onUpdate( context, appWidgetManager, appWidgetIds ) ;
        
       // Each id gets its own RemoteViews and update, so every placed widget is wired.
       for( int id=0 ; id<appWidgetIds.length ; id++ )
       {
           int appWidgetId = appWidgetIds[id] ;
           
           Intent intent = new Intent( context, SOSActivity.class ) ;
           // Request code 0 and flags 0 for every id, so all instances share one equivalent
           // PendingIntent.
           PendingIntent pIntent = PendingIntent.getActivity( context, 0, intent, 0 ) ;           

           RemoteViews remoteViews = new RemoteViews( context.getPackageName(), R.layout.widget_sos ) ;
           remoteViews.setOnClickPendingIntent( R.id.btn_sos, pIntent ) ;
           
           appWidgetManager.updateAppWidget( appWidgetId, remoteViews ) ;
       }
   }
}
