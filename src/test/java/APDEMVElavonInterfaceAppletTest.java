/*
 * Loads one page in HtmlUnit with applets enabled, then drives the applet only through JavaScript
 * run in that page and checks what comes back. openPage redirects standard output while the host
 * starts the applet, so the start test can search that log afterwards. Script state lives in the
 * page's global scope: the apd variable and the answer function defined once in openPage are used
 * by every test. Each test builds its own requests with APDStartTransaction, so no test reads
 * variables set by another.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import net.sourceforge.htmlunit.corejs.javascript.Wrapper;

/**
 * The applet's jobs as the page's JavaScript runs them in HtmlUnit, through the stand-in bridge in stubs/.
 */
public class APDEMVElavonInterfaceAppletTest
{
    // one page for all tests: a second load would load the bridge again, in another class loader
    private static HtmlPage page;
    /**
     * Everything printed to System.out while the page opened and the applet started; only the
     * start test reads it.
     */
    private static String startLog;

    @BeforeClass
    public static void openPage() throws Exception
    {
        // The real stream is kept so the finally block can restore it even when loading the page
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on so each println reaches the buffer at once.
        System.setOut(new PrintStream(log, true));
        try
        {
            WebClient client = new WebClient(BrowserVersion.INTERNET_EXPLORER);
            client.getOptions().setAppletEnabled(true);
            // The relative path is resolved against the process's working directory.
            page = client.getPage(new File("target/codebase/index.html").toURI().toURL());
            js("var apd = document.getElementById('apd')"); // the host starts the applet when a script first asks for it
        }
        finally
        {
            // Restored before the log is echoed, so the copy printed below reaches the real
            // console.
            System.setOut(out);
        }
        startLog = log.toString();
        out.print(startLog);
        // Joins six fields with '|'; Array join writes null or undefined as empty text, so a
        // declined result with no amount, card type, last four digits or auth code reads '43|||||'
        // followed by the message. The auth code itself varies, so only whether it is present is
        // shown, as 'auth'.
        js("function answer(r) { return [r.getTransactionResultCode(), r.getAmount(), r.getCardType(),"
            + " r.getLastFourDigits(), r.getCCGAUTHCode() ? 'auth' : '', r.getUserErrorMessage()].join('|'); }");
    }

    /**
     * Runs a script in the shared page. Because it runs in the global scope, var and function
     * definitions stay for later calls. Java objects come back wrapped by the script engine and
     * are unwrapped so assertions compare plain Java values; other results are returned as they
     * are.
     */
    private static Object js(String script)
    {
        Object result = page.executeJavaScript(script).getJavaScriptResult();
        return result instanceof Wrapper ? ((Wrapper) result).unwrap() : result;
    }

    @Test
    public void startInstallsAndLoadsTheBridgeAndInitializesTheDevice() throws Exception
    {
        assertEquals(true, js("apd.APDIsReady()"));
        // The installed copy sits under the user's home with a backslash separator, so this check
        // expects a Windows-style path; the next assertion compares it byte for byte with the copy
        // in the codebase.
        String bridge = System.getProperty("user.home") + "\\.activenet\\JNIDotNetBridgeElavon.dll";
        assertArrayEquals(Files.readAllBytes(Paths.get("target/codebase/JNIDotNetBridgeElavon.dll")),
            Files.readAllBytes(Paths.get(bridge)));
        // Looks for the full installed path, so the log line must name the installed copy.
        assertTrue(startLog.contains(bridge + " loaded"));
        assertTrue(startLog.contains("Device keys initialization completed"));
    }

    @Test
    public void startTransactionFillsTheRequestFromThePageParams()
    {
        // The expected fields appear in the same order as the getters in the script, ending with
        // the write-to-log flag.
        assertEquals("Example Recreation Center|example_user|example_password|https://localhost/ams|8443|30|COM3|60|45"
                + "|Example Pool|1 Main Street|Springfield|IL|62701|001|PINPAD-01|false",
            js("var r = apd.APDStartTransaction(); [r.getMerchantDescriptor(), r.getMerchantUser(), r.getMerchantPassword(),"
                + " r.getPaymenytPlatformURL(), r.getPaymentPlatformPort(), r.getPaymentPlatformTimeout(), r.getUSBPortName(),"
                + " r.getPinpadDataEntryTimeout(), r.getPinpadSwipeCardTimeout(), r.getLocationName(), r.getCCAddress(),"
                + " r.getLocationCity(), r.getLocationState(), r.getCCZip(), r.getTerminalNumber(), r.getDeviceId(),"
                + " r.isWriteToLog()].join('|')"));
    }

    /**
     * One request is sent twice, first as credit and then as debit; both results must carry
     * different AMS transaction ids.
     */
    @Test
    public void saleWithCreditAndDebitCard()
    {
        js("var req = apd.APDStartTransaction(); req.setOrderAmount('12.50'); req.setClientTransactionID('order-1');"
            + " req.setTransactionId('T-1'); var credit = req.processAPDPayment(false); var debit = req.processAPDPayment(true)");
        assertEquals("0|12.50|VISA|1111|auth|", js("answer(credit)"));
        assertNull(js("credit.getUserErrorMessage()"));
        assertEquals("order-1", js("credit.getClientTransactionID()"));
        assertEquals("T-1", js("req.getTransactionId()"));
        // The receipt text ends with the auth code, which differs from run to run, so it is read
        // back from the result.
        assertEquals("Example Pool SALE 12.50 card ****1111 auth " + js("credit.getCCGAUTHCode()"), js("credit.getCustomerCTR()"));
        assertEquals("0|12.50|DEBIT|1111|auth|", js("answer(debit)"));
        assertNotEquals(js("credit.getAMSTransactionID()"), js("debit.getAMSTransactionID()"));
    }

    /**
     * The capture is a fresh request that only carries the auth's AMS transaction id as its
     * reference.
     */
    @Test
    public void authThenCapture()
    {
        js("var req = apd.APDStartTransaction(); req.setOrderAmount('40.00'); var auth = req.processAPDAuth();"
            + " var capture = apd.APDStartTransaction(); capture.setReferenceID(auth.getAMSTransactionID());");
        assertEquals("0|40.00|VISA|1111|auth|", js("answer(auth)"));
        assertEquals("0|40.00|VISA|1111|auth|", js("answer(capture.processAPDCapture())"));
    }

    @Test
    public void refundThenVoidOfCredit()
    {
        js("var req = apd.APDStartTransaction(); req.setOrderAmount('7.25'); var refund = req.processAPDRefund(false);"
            + " var voidOfCredit = apd.APDStartTransaction(); voidOfCredit.setReferenceID(refund.getAMSTransactionID());");
        assertEquals("0|7.25|VISA|1111|auth|", js("answer(refund)"));
        assertEquals("0|7.25|VISA|1111|auth|", js("answer(voidOfCredit.processAPDVoidOfCredit())"));
    }

    /**
     * The first void succeeds, and repeating it on the same sale is declined as an invalid
     * reference.
     */
    @Test
    public void saleThenVoidAndASecondVoidDeclined()
    {
        js("var req = apd.APDStartTransaction(); req.setOrderAmount('15.00'); var sale = req.processAPDPayment(false);"
            + " var voidRequest = apd.APDStartTransaction(); voidRequest.setReferenceID(sale.getAMSTransactionID());");
        assertEquals("0|15.00|VISA|1111|auth|", js("answer(voidRequest.processAPDVoid(false))"));
        assertEquals("43|||||Transaction declined: *INVALID REFERENCE",
            js("answer(voidRequest.processAPDVoid(false))"));
    }

    /**
     * No amount is set, so the amount field reads 0; the saved account id only has to be
     * non-empty.
     */
    @Test
    public void walletSave()
    {
        js("var save = apd.APDStartTransaction().processAPDWalletSave()");
        assertEquals("0|0|VISA|1111|auth|", js("answer(save)"));
        assertTrue(((String) js("save.getAccountID()")).length() > 0);
    }

    @Test
    public void initializeDevice()
    {
        assertEquals("0", js("apd.APDStartTransaction().initializeDevice().getTransactionResultCode()"));
    }

    /**
     * A negative amount yields result code 43 with gateway code 4.
     */
    @Test
    public void badAmountIsDeclined()
    {
        js("var req = apd.APDStartTransaction(); req.setOrderAmount('-5'); var bad = req.processAPDPayment(false)");
        assertEquals("43|||||Transaction declined: *INVALID AMOUNT", js("answer(bad)"));
        assertEquals("4", js("bad.getCCGResultCode()"));
    }

    /**
     * A capture that points at a sale instead of an auth is declined exactly like an id that does
     * not exist.
     */
    @Test
    public void unknownOrWrongReferenceIsDeclined()
    {
        js("var req = apd.APDStartTransaction(); req.setOrderAmount('9.00'); var sale = req.processAPDPayment(false);"
            + " var unknown = apd.APDStartTransaction(); unknown.setReferenceID('no-such-id');"
            + " var wrongKind = apd.APDStartTransaction(); wrongKind.setReferenceID(sale.getAMSTransactionID());");
        assertEquals("43|||||Transaction declined: *INVALID REFERENCE", js("answer(unknown.processAPDVoid(false))"));
        assertEquals("43|||||Transaction declined: *INVALID REFERENCE", js("answer(wrongKind.processAPDCapture())"));
    }

    /**
     * An empty port name yields -1 and a connection message, with every other answer field empty.
     */
    @Test
    public void blankUSBPortCannotReachThePinPad()
    {
        js("var req = apd.APDStartTransaction(); req.setUSBPortName(''); req.setOrderAmount('5.00')");
        assertEquals("-1|||||Cannot communicate with PIN pad device, please check connection",
            js("answer(req.processAPDPayment(false))"));
    }

    /**
     * Takes a real initializeDevice result and overwrites four fields, so only the mapping to the
     * user message is tested. An empty code gives the generic pin pad text, and a bare code gives
     * that code. A null code takes the transaction message, and two gateway errors map to fixed
     * texts. A read timeout gives the gateway error text itself.
     */
    @Test
    public void userErrorMessageForPinPadAndGatewayErrors()
    {
        js("function userError(code, ccgCode, error, message) { var r = apd.APDStartTransaction().initializeDevice();"
            + " r.setTransactionResultCode(code); r.setCCGResultCode(ccgCode); r.setCCGErrorMessage(error);"
            + " r.setTransactionMessage(message); return r.getUserErrorMessage(); }");
        assertEquals("PinPad Device: Operation not completed", js("userError('', null, null, '')"));
        assertEquals("ActivePinPad result code: 7", js("userError('7', null, null, null)"));
        assertEquals("Card declined", js("userError(null, null, '', 'Card declined')"));
        assertEquals("Transaction not completed", js("userError('43', '3', '*SLR COMMUNICATIONS ERROR 5', 'com error')"));
        assertEquals("Transaction aborted. Instruct customer to remove card.",
            js("userError('43', '258', '*ICC CARD STILL PRESENT', 'com error')"));
        assertEquals("Card read timeout", js("userError('12', '9', 'Card read timeout', 'com error')"));
    }
}
