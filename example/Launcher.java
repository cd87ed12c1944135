// The host's part of the start: opens the page in HtmlUnit, the applet's host, runs each line of standard
// input as JavaScript in the page and prints its result; at the end of input it stops the applet, as a
// browser leaving the page does.
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlApplet;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import net.sourceforge.htmlunit.corejs.javascript.Context;

public class Launcher
{
    public static void main(String[] args) throws Exception
    {
        // HtmlUnit needs an IE browser version here, or this page's applet is not run.
        WebClient client = new WebClient(BrowserVersion.INTERNET_EXPLORER);
        // Applets are off by default in HtmlUnit; without this the applet is not run.
        client.getOptions().setAppletEnabled(true);
        HtmlPage page = client.getPage(new File(args[0]).toURI().toURL());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; )
        {
            // Context.toString gives JavaScript's string form, so an undefined result prints as
            // "undefined".
            System.out.println(Context.toString(page.executeJavaScript(line).getJavaScriptResult()));
        }

        ((HtmlApplet) page.getElementById("apd")).getApplet().stop();
    }
}
