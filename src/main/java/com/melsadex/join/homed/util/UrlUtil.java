package com.melsadex.join.homed.util;

import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
* @ClassName: UrlUtil 
* @Description: url替换和端口替换
 */
public class UrlUtil {
  public static boolean enabled = true;
    /**
     * 将url中的域名替换为配置的HOST
     */
    public static String replaceConfiguredHost(String url) {
        // enabled switches all host rewriting off globally. alarmStreamHost is the configured host.
        if (enabled && !TextUtils.isEmpty(url)) {
            return replaceDomainAndPort(AppConfig.alarmStreamHost, url);
        }
        return url;
    }
    
    /**
     * 替换url中的域名，配置了端口时改为替换主机和端口
     */
    public static String replaceDomainAndPort(String domainName, String url) {
        log("replaceDomainAndPort");
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        
        // A non-empty replacementPort is used as the port. The host is then replaced by
        // replacePort, which also handles the port.
        if (!TextUtils.isEmpty(AppConfig.replacementPort)) {
            return replacePort(domainName, AppConfig.replacementPort, url);
        }
        
        // The regex takes the text between "//" and the next "/" or ":". Only that copy of the text,
        // right after the "//", is swapped; copies in the path or query stay. Without "//"
        // the whole url counts as the host, so the result is domainName alone.
        return TextUtils.isEmpty(domainName) ? url : !url.contains("//") ? domainName
                : url.replaceFirst("(.*\\/\\/)[^\\/\\:]*", "$1" + Matcher.quoteReplacement(domainName));
    }
    
    public static String replacePort(String hostName,String serverType, String url) {
        log("replacePort");
        if (TextUtils.isEmpty(url)) {
            log("url is null");
            return url;
        }
        List<String> strs = new ArrayList<>();   
        Pattern pattern=Pattern.compile("(\\w+):\\/\\/([^/:]+)(:\\d*)?");
        Matcher matcher=pattern.matcher(url);   
        while(matcher.find()){   
         strs.add(matcher.group());
        } 
        if(strs.size()<=0){
            log(" strs size =0");
            return url;
        }
        String temp =strs.get(0); //获取HOST
        if(TextUtils.isEmpty(temp)){
            log(" temp is null");
            return url;
        }
        
        if(temp.contains("http://")){
           temp=temp.replace("http://", "");
        }
        if(temp.contains("https://")){
           temp=temp.replace("https://", "");
        }
        String lastHost =null;
        if(!TextUtils.isEmpty(temp)&&temp.contains(":")){
            String hosts[] = temp.split(":");
                if(hosts.length>0){
                    if(hosts.length==2&&!TextUtils.isEmpty( hosts[1])){
                    	String realHost = TextUtils.isEmpty(hostName) ?hosts[0] :hostName;
                        lastHost = realHost + ":" + hosts[1];
                    }else{
                    	String realHost = TextUtils.isEmpty(hostName) ?hosts[0] :hostName;
                        lastHost = realHost+ ":" + serverType;
                    }
                }else{
                	String realHost = TextUtils.isEmpty(hostName) ?temp :hostName;
                    lastHost = realHost+ ":" + serverType;
                }
                
        }else{
        	String realHost = TextUtils.isEmpty(hostName) ?temp :hostName;
            lastHost =realHost+ ":" +serverType;
        }
        
        // Only the first occurrence of the matched host text, the authority, is replaced.
        String lastUrl = url.replaceFirst(Pattern.quote(temp), Matcher.quoteReplacement(lastHost));
        log(" lastUrl:"+lastUrl);
        return lastUrl;
    }
    
    /**
     * Whether the url names an image file by its extension (query and fragment ignored), so an
     * ad page can show the picture itself instead of loading it as a web page.
     */
    public static boolean isImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        path = path.toLowerCase();
        return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")
                || path.endsWith(".gif") || path.endsWith(".bmp") || path.endsWith(".webp");
    }

    private static void log(String msg) {
    }
}
