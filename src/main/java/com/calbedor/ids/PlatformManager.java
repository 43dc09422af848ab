/*
 * Builds the set of usable platform clients from per-platform settings and routes authorization
 * and forwarding calls to them by key. init must run first: it renames a QQ entry to TXQQ, creates
 * a client by reflection for each key it knows, and skips unknown ones without error. It then
 * initializes valid clients and drops the rest. The keys that remain drive validPlatform,
 * authorize and transpond.
 */
package com.calbedor.ids;

import android.content.Context;

import com.calbedor.ids.client.AuthorizeListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class PlatformManager {
    private HashMap<String, String> clientClassNames= new HashMap<String, String>() {
        {
            put("TXQQ", "com.calbedor.ids.client.QQClient");
            put("weixin", "com.calbedor.ids.client.WeixinClient");
        }
    };

    private HashMap<String, PlatformClient> clients=new HashMap<String, PlatformClient>();

    public void init(HashMap<String, HashMap<String, String>> authParams, Context context) {
        // Callers may pass QQ; it is renamed so it matches the clientClassNames key, which changes
        // the caller's map.
        if(authParams.get("QQ")!=null){
            authParams.put("TXQQ",authParams.get("QQ"));
            authParams.remove("QQ");
        }

        for(String clientName:authParams.keySet()) {
            // For an unknown key, clientClassNames.get returns null and Class.forName throws
            // NullPointerException; that is caught with the other failures, so the key gets no
            // client.
            try {
                PlatformClient client =(PlatformClient)
                        Class.forName(clientClassNames.get(clientName)).newInstance();
                clients.put(clientName,client);
            }
            catch (InstantiationException|IllegalAccessException|ClassNotFoundException|NullPointerException e){
            }
        }
        // An explicit iterator lets invalid clients be removed during the loop without
        // ConcurrentModificationException.
        Iterator<String> it=clients.keySet().iterator();
        while(it.hasNext()){
            String clientKey=it.next();

            PlatformClient client = clients.get(clientKey);
            if(client.isValid()){
                client.init(authParams.get(clientKey),context);
            }
            else{
                it.remove();
            }
        }
    }

    /**
     * Returns keys as stored, e.g. TXQQ rather than QQ; the array is empty before init.
     */
    public String[] validPlatform(){
        Set<String> platforms=clients.keySet();
        return platforms.toArray(new String[platforms.size()]);
    }

    public void authorize(String authSite ,AuthorizeListener authorizeListener){
        if(!clients.containsKey(authSite)){
            // Unsupported or uninitialized sites are reported through the listener with a null
            // result instead of throwing.
            authorizeListener.onCompletion(null, new IDSException(IDSException.ErrorCode.IDSNotSupportPlatform));
        }
        else{
            clients.get(authSite).authorize(authorizeListener);
        }
    }

    public void transpond(String type, HashMap<String, Object> extra){
        // Unknown types are ignored without any callback.
        if(clients.containsKey(type)){
            clients.get(type).transpond(extra);
        }
    }
}
