/*
 * Blocking HTTP GET of one fixed URI, returning the response body either as bytes with 10-second
 * timeouts or as text with 30-second timeouts. Both methods return null on any status other than
 * 200 or on any exception, which is logged. Each call builds its own client and shuts it down in
 * finally, so no connection is reused between calls. On Android, calls must run off the main
 * thread.
 */
package com.garnorex.funframe;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MyHttpGet
{
    private String uri;
    public MyHttpGet(String uri)
    {
        this.uri = uri;
    }
    public byte[] httpGet()
    {
      byte[] strResult = null;
      HttpParams httpParameters = new BasicHttpParams();
      // Both limits are in milliseconds: a connect or read stalling past 10 seconds throws, is
      // logged, and the method returns null.
      HttpConnectionParams.setSoTimeout(httpParameters, 10000);
      HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
      httpParameters.setBooleanParameter("http.connection.stalecheck", true);    
      
      DefaultHttpClient httpclient = new DefaultHttpClient();    
      HttpGet httpRequest = new HttpGet(uri);
      // The Referer is the requested URI itself.
      httpRequest.setHeader("Referer",uri);
      httpclient.setParams(httpParameters);  
      try
      {
         HttpResponse httpResponse = httpclient.execute(httpRequest);    
         // Any other status leaves strResult null, so callers cannot tell an error status from a
         // network failure.
         if (httpResponse.getStatusLine().getStatusCode() == 200)
         {
            strResult = EntityUtils.toByteArray(httpResponse.getEntity());
         }
      }
      catch (ClientProtocolException e)
      {
          Log.e("updateWebSite", e.getMessage(), e);
      }
      catch (IOException e)
      {
           Log.e("updateWebSite", e.getMessage(), e);
      }
      catch (Exception e)
      {
           Log.e("updateWebSite", e.getMessage(), e);
      }
      finally
      {
           // Runs whether or not the request succeeded, releasing the connection held by this
           // call's client.
           httpclient.getConnectionManager().shutdown();
      }
      return strResult;
    }
    public String httpSGet()
    {
      String strResult = null;
      HttpParams httpParameters = new BasicHttpParams();
      // Same request as httpGet but allowing 30 seconds for the connect and for each read.
      HttpConnectionParams.setSoTimeout(httpParameters, 30000);
      HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
      httpParameters.setBooleanParameter("http.connection.stalecheck", true);    
      DefaultHttpClient httpclient = new DefaultHttpClient();    
      HttpGet httpRequest = new HttpGet(uri);
      httpRequest.setHeader("Referer",uri);
      httpclient.setParams(httpParameters);  
      try
      {
         HttpResponse httpResponse = httpclient.execute(httpRequest);    
         if (httpResponse.getStatusLine().getStatusCode() == 200)
         {
            // EntityUtils.toString decodes with the charset given in Content-Type, falling back to
            // ISO-8859-1 when none is declared.
            strResult = EntityUtils.toString(httpResponse.getEntity());
         }
      }
      catch (ClientProtocolException e)
      {
          Log.e("updateWebSite", e.getMessage(), e);
      }
      catch (IOException e)
      {
           Log.e("updateWebSite", e.getMessage(), e);
      }
      catch (Exception e)
      {
           Log.e("updateWebSite", e.getMessage(), e);
      }
      finally
      {
           httpclient.getConnectionManager().shutdown();
      }
      return strResult;
   }  
}
