/*
 * Keeps the context and default shared preferences that every concrete loader shares, and copies
 * the user's network settings onto a request builder. Subclasses build and configure their builder
 * first and then call onCreate, so their requests use the chosen IPv6, proxy and direct-IP
 * options.
 */
package net.ralrera.anbound.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.auxiliary.IpDirect;
import net.ralrera.framework.communication.RequestBuilder;

public abstract class BaseLoader {
    private Context _context;
    private SharedPreferences prefs;
    
    protected BaseLoader(Context context){
        this._context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(_context);
    }
    
    // Applies the network preferences (IPv6, proxy, direct IP) to the request builder
    protected void onCreate(RequestBuilder builder) {
        // Sets a process-wide system property, so it stays in force for later loaders even after
        // the preference is turned off.
        if (prefs.getBoolean("preference_ipv6_enable", false)) {
        	System.setProperty("java.net.preferIPv6Addresses", "true");
        }
        
        if (prefs.getBoolean("preference_proxy_enable", false)) {
        	final String host = prefs.getString("preference_proxy_host", "");
        	int port = 0;
        	try {
        		port = Integer.valueOf(prefs.getString("preference_proxy_port", "0"));
        	} catch (NumberFormatException e) {
        		// An empty or non-numeric port stays 0, the default, which no proxy answers on.
        	}
        	final String username = prefs.getString("preference_proxy_username", "");
        	final String password = prefs.getString("preference_proxy_password", "");
        	// Unset preferences reach the builder as empty strings.
        	builder.setProxy(host, port, username, password);
        }
        
        if (prefs.getBoolean("preference_ip_direct_enable", false)) {
        	final String host = new IpDirect(_context, Constants.AES_V1_KEY).getHost();
        	// A null host means no direct address is available, and the builder keeps its normal
        	// route.
        	if (host != null) {
        		if (prefs.getBoolean("preference_ip_direct_ssl_enable", false)) {
        			builder.setIpDirect(host, true, IpDirect.ipDirectSSLPortLow, IpDirect.ipDirectSSLPortHigh);
        		} else {
        			builder.setIpDirect(host);
        		}
        	}
        }
    }
}
