/*
 * Converts plain text for display as HTML. replaceLineFeedWithHtml only turns newlines into <br/>.
 * changeUrlTextToHyperlink finds runs that begin at "http", or at a "www" not preceded by "/", and
 * end at the next space or line end. It merges the two sets, drops nested runs that share an end,
 * and rebuilds the text with each run wrapped in an anchor whose href takes its scheme from string
 * resources, before newlines become <br>.
 */
package com.cytavio.event.iffestival.Util;

import android.content.Context;

import com.cytavio.event.iffestival.R;

import java.util.ArrayList;
import java.util.Collections;

public class StringUtil {

    /**
     * Matching is case-sensitive and by plain substring, so "HTTP" is never found, while "http"
     * inside a longer word still starts a run.
     */
    private static String httpStr = "http";
    private static String wwwStr = "www";

    /**
     * Text is not HTML-escaped, so any markup in it passes through, and null text throws
     * NullPointerException.
     */
    public static String replaceLineFeedWithHtml(String text)
    {
        return text.replaceAll("\\n", "\n").replaceAll("\n", "<br/>");
    }

    /**
     * Text with no run is returned unchanged, newlines included, because the early return skips
     * the <br> step; the Context is used only to read the scheme strings.
     */
    public static String changeUrlTextToHyperlink(Context context, String text){

        //https:// Link 처리
        ArrayList<Integer> listOfStart = new ArrayList<>();
        ArrayList<Integer> listOfEnd = new ArrayList<>();
        int prevStartLocation = -1;
        int startLocation = text.indexOf(httpStr);
        listOfStart.clear();
        while(startLocation > -1){
            listOfStart.add(Integer.valueOf(startLocation));
            int endLocation = text.indexOf(" ", startLocation);
            int lineEndLocation;
            if(text.indexOf("\n", startLocation) != -1){
                lineEndLocation = text.indexOf("\n", startLocation);
            }else{
                lineEndLocation = text.length();
            }
            //Link 뒤에 공백이 없거나 줄바꿈이 먼저 나오는 경우 줄 끝까지
            if(endLocation >= lineEndLocation || endLocation == -1){
                endLocation = lineEndLocation;
            }
            if(endLocation == -1) endLocation = text.length();
            listOfEnd.add(Integer.valueOf(endLocation));
            prevStartLocation = startLocation;
            startLocation = text.indexOf(httpStr, prevStartLocation+1);
        }

        ArrayList<Integer> listOfStartWww = new ArrayList<>();
        ArrayList<Integer> listOfEndWww = new ArrayList<>();
        int prevStartLocationWww = -1;
        int startLocationWww = text.indexOf(wwwStr);
        listOfStartWww.clear();
        while(startLocationWww > -1){
            if(startLocationWww != 0 && "/".equals(String.valueOf(text.charAt(startLocationWww -1)))){
                prevStartLocationWww = startLocationWww;
                startLocationWww = text.indexOf(wwwStr, prevStartLocationWww+1);
                continue;
            }
            listOfStartWww.add(Integer.valueOf(startLocationWww));
            int endLocation = text.indexOf(" ", startLocationWww);
            int lineEndLocation;
            if(text.indexOf("\n", startLocationWww) != -1){
                lineEndLocation = text.indexOf("\n", startLocationWww);
            }else{
                lineEndLocation = text.length();
            }
            //Link 뒤에 공백이 없거나 줄바꿈이 먼저 나오는 경우 줄 끝까지
            if(endLocation >= lineEndLocation || endLocation == -1){
                endLocation = lineEndLocation;
            }
            if(endLocation == -1) endLocation = text.length();
            listOfEndWww.add(Integer.valueOf(endLocation));
            prevStartLocationWww = startLocationWww;
            startLocationWww = text.indexOf(wwwStr, prevStartLocationWww+1);
        }

        // Starts and ends are sorted separately and paired by index. A link ends at the first space
        // or line end after its start, so one found inside another (an address in a link's query)
        // shares its end; only the outer, earliest start of each end is kept.
        listOfStart.addAll(listOfStartWww);
        Collections.sort(listOfStart);
        listOfEnd.addAll(listOfEndWww);
        Collections.sort(listOfEnd);
        // The loop walks backward so that removing index i never shifts the indices still to be
        // checked; sorting has already put equal ends next to each other.
        for (int i = listOfEnd.size() - 1; i > 0; i--) {
            if (listOfEnd.get(i).equals(listOfEnd.get(i - 1))) {
                listOfStart.remove(i);
                listOfEnd.remove(i);
            }
        }

        String returnString = "";
        if(listOfStart.size() > 0) {
            returnString = text.substring(0, listOfStart.get(0));
        }else{
            return text;
        }
        for (int i = 0; i < listOfStart.size(); i++) {

            String hrefStr = text.substring(listOfStart.get(i).intValue(), listOfEnd.get(i).intValue());
            // "https" is tested before "http" because it also contains "http". replace rewrites
            // every occurrence in the run, and a run with neither gets the www resource value and
            // "://" put before each "www".
            if(hrefStr.contains("https")){
                hrefStr = hrefStr.replace("https", context.getResources().getString(R.string.https_parse_str));
            }else if(hrefStr.contains("http")){
                hrefStr = hrefStr.replace("http", context.getResources().getString(R.string.http_parse_str));
            }else if(hrefStr.startsWith("www")){
                hrefStr = hrefStr.replace("www", context.getResources().getString(R.string.www_parse_str)+"://www");
            }

            // The visible link text is the original run; only the href carries the rewritten
            // scheme.
            returnString += "<a href=\"" + hrefStr + "\">" + text.substring(listOfStart.get(i).intValue(), listOfEnd.get(i).intValue()) + "</a>";

            // Copies the gap between this run's end and the next run's start, or, after the last
            // run, the rest of the text.
            if(i + 1< listOfStart.size() && i < listOfEnd.size()){
                returnString += text.substring(listOfEnd.get(i).intValue(), listOfStart.get(i + 1).intValue());
            }else{
                returnString += text.substring(listOfEnd.get(i).intValue(), text.length());
            }
        }

        // This step uses <br> where replaceLineFeedWithHtml uses <br/>; runs never span a newline,
        // so no anchor is split.
        returnString = returnString.replaceAll("\n", "<br>");

        return returnString;
    }

}
