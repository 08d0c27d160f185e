package biz.gartezo.android.news.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import biz.gartezo.android.news.UtilGartezoNews;

import java.io.IOException;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Task that verifies if there are news new.
 * 
 * IMPORTANT: use only if you implement OnPostExecuteListener
 */
public class VerifyNewsTask extends AsyncTask<String, Void, Boolean> {
    
    /**
     * Listener on finish execution.
     *
     */
    public interface OnPostExecuteListener {
        /**
         * Invoked when asynch task finish.
         * @param result result of execution
         */
        public void onPostExecute(Boolean result);
    }    
    
    private Context mContext;
    
    private OnPostExecuteListener mPostExecuteListener = null;
    
    /**
     * Task constructor.
     * @param c context
     */
    public VerifyNewsTask(Context c, OnPostExecuteListener listener) throws Exception {
        this.mContext = c;
        this.mPostExecuteListener = listener;
        // The listener is required, so onPostExecute always has someone to notify; the context is
        // not checked.
        if(this.mPostExecuteListener == null) {
            throw new Exception("Param cannot be null.");
        }
        
    }
    
	@Override
	protected Boolean doInBackground(String... params) {
		
		// Only the first parameter is used as the URL; calling execute() with no arguments throws
		// ArrayIndexOutOfBoundsException, caught below so the result is false.
		String strUrl = params[0];
		Boolean isAggiornabile = false;
		try {
			// When offline no request is made and the result is false.
			if(UtilGartezoNews.isOnline(mContext)) {
				isAggiornabile = this.consumeWebService(strUrl);		
			}
		} catch(Exception e) {
			// getLocalizedMessage() may return null, and Log.d with a null message can itself
			// throw here, inside doInBackground.
			Log.d("GartezoNews",e.getLocalizedMessage());
			isAggiornabile = false;
		}			
		return isAggiornabile;				
	}

	private Boolean consumeWebService(String url) {
		Boolean isAggiornabile = false;
		try {
			String resultBody = getResponseBody(url);
			Log.d("GartezoNews",resultBody);
			// getResponseBody returns "" on any network or HTTP error, so an empty body means
			// failure and parsing is skipped.
			if(!resultBody.equals("")) {			                	 
            	isAggiornabile = parseResultXMLUtente(resultBody);
			}
		} catch(Exception e) {
			Log.d("GartezoNews",e.getLocalizedMessage());
			isAggiornabile = false;			
		}
		return isAggiornabile;
	}
	
	private String getResponseBody(String url) {
		String responseBody = "";
		
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 200000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);		
		
		try {	
			Log.d("GartezoNews", url);
			HttpGet get = new HttpGet(url);				    
						       
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws for status codes of 300 and above, so error pages never
			// reach the parser and the body stays "".
			responseBody = client.execute(get, responseHandler);
						    
			Log.d("GartezoNews", "Body response : " + responseBody);
			
		} catch (SocketTimeoutException etx){
			//it is possible that the connection process will more great that the connection timeout
			//e.g. when exists socket problems or server problems
			Log.d("GartezoNews", "Exception conn : " + etx.getLocalizedMessage());
		} catch (Exception ex){
			Log.d("GartezoNews", "Exception conn : " + ex.getLocalizedMessage());
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return responseBody;
		
	}	
	   
    private Boolean parseResultXMLUtente(String strDocument) throws ParseException {
    	
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		try {
			// refuse DTDs so external entities in the response are never resolved
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser, keep the defaults
		}
		DocumentBuilder docBuilder;		
		Document doc;
		
		try {	
			docBuilder = builderFactory.newDocumentBuilder();
			doc = docBuilder.parse (new InputSource(new StringReader(strDocument)));
			
		} catch (ParserConfigurationException e) {
			Log.d("GartezoNews",e.getLocalizedMessage());
			return false;
		} catch (SAXException e) {
			Log.d("GartezoNews",e.getLocalizedMessage());
			return false;
		} catch (IOException e) {
			Log.d("GartezoNews",e.getLocalizedMessage());
			return false;
		}
	  
		String isAggiornabileValue = "0";
	    NodeList nodes = doc.getElementsByTagName("news");
		  
    	for(int i = 0; i < nodes.getLength(); i++) {
	    	Element node = (Element)nodes.item(i); 
	    	NodeList nodesAppl = node.getChildNodes();
    		// Only direct children of each news element are examined, so numnews must be an
    		// immediate child.
    		for(int j = 0; j < nodesAppl.getLength(); j++) {
    			// skip whitespace text and other non-element children
    			if (nodesAppl.item(j).getNodeType() != Node.ELEMENT_NODE) {
    				continue;
    			}
    			Element nodeAppl = (Element)nodesAppl.item(j); 
    			
				if (nodeAppl.getNodeName().equals("numnews")) {
					isAggiornabileValue = nodeAppl.getTextContent();
				}
    		}
    	}
    	// Only the text of the last numnews element found wins; with no news or numnews element
    	// the value stays "0" and the result is false. A non-numeric text such as " 3" throws
    	// NumberFormatException, which is not caught here but by consumeWebService, which then
    	// returns false.
    	return Integer.parseInt(isAggiornabileValue) != 0;
    }

    /**
     * Listener for post result execution.
     * @param result result of execution
     */
    @Override
    protected void onPostExecute(Boolean result) {
         
        // Runs on the UI thread; result is false on every failure, so a listener cannot tell "no
        // news" from an error.
        if(this.mPostExecuteListener != null) {
            this.mPostExecuteListener.onPostExecute(result);
        }
    }
}
