/*
 * Connects a web page to a native payment-device library. At init the applet reads its parameters,
 * downloads a native bridge DLL and its companion files from its code base into a hidden folder
 * under the user's home directory, loads the bridge, and registers that folder with it. It then
 * initializes device keys unless a page cookie shows this was done recently. Callers get a
 * TransactionRequest pre-filled from the applet's configuration through APDStartTransaction, set
 * the order fields, and call one of its process methods. Each process method sets a transaction
 * type and hands the request to the native submitTransaction, whose TransactionResponse
 * getUserErrorMessage turns into text for display.
 */
import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Calendar;
import java.util.Date;

import netscape.javascript.JSObject;

public class APDEMVElavonInterfaceApplet extends Applet
{
    private static final long serialVersionUID = 1L;
    /**
     * Set only by start and read by APDIsReady. init never touches it, so a caller polling
     * APDIsReady sees true once the applet has started, whether or not installation and key
     * initialization succeeded.
     */
    private boolean applet_is_ready = false;

    public static String TENDER_TYPE_CC = "CC_RETAIL";
    public static String TENDER_TYPE_DEBIT_CARD = "DEBIT";
    public static String TENDER_TYPE_WALLET = "WALLET";
    /**
     * The transaction type codes are what the process methods of TransactionRequest store in the
     * request before submitting it.
     */
    public static String TRANSACTION_TYPE_SALE = "SALE";
    public static String TRANSACTION_TYPE_CREDIT = "CREDIT";
    /**
     * Used by processAPDRefund in place of TRANSACTION_TYPE_CREDIT.
     */
    public static String TRANSACTION_TYPE_CREDIT_OTHER_CARD = "CREDITOTHER";
    public static String TRANSACTION_TYPE_AUTH = "AUTH";
    public static String TRANSACTION_TYPE_CAPTURE = "CAPTURE";
    public static String TRANSACTION_TYPE_VOID = "VOID";
    public static String TRANSACTION_TYPE_VOIDOFCREDIT = "VOIDOFCREDIT";
    public static String TRANSACTION_TYPE_SAVE = "SAVE";
    /**
     * Private, used by initializeDevice, and checked by doSubmitTransaction so that a
     * not-initialized reply to an INIT request does not start another key initialization.
     */
    private static String TRANSACTION_TYPE_INIT_DEVICE = "INIT";
    
    /**
     * Configuration read from applet parameters in init and copied into each new request by
     * APDStartTransaction. init assigns these fields in one try block, so any field after a
     * parameter that fails to parse keeps the default shown here.
     */
    String MerchantDescriptor = "";
    String MerchantUser = "";
    String MerchantPassword = "";
    String PaymenytPlatformURL  = "";
    int PaymentPlatformPort = 0;
    int PaymentPlatformTimeout = 0;
    String CommPortName = "";
    boolean E2EEEnabled = true;
    /**
     * Passed on as the pinpad data entry timeout. PromptTimeout below is passed on as the pinpad
     * swipe card timeout.
     */
    int CommandTimeout = 0;
    int PromptTimeout = 0;
    String LocationName = "";
    String LocationAddress = "";
    String LocationCity = "";
    String LocationState = "";
    String LocationZIP = "";
    String TerminalNumber = "";
    String DeviceId = "";
    /**
     * Selects which config file init installs, is passed to registerAssemblyHandler, and is copied
     * into each request, where it controls REQUEST and RESPONSE logging.
     */
    boolean WriteToLog = false;

    /**
     * Implemented in the bridge library that init loads with System.load. Calling either native
     * method before that load succeeds throws UnsatisfiedLinkError.
     */
    native int registerAssemblyHandler(String handler_location, boolean write_to_log);
    
    /**
     * Receives the TransactionRequest itself, typed as Object. doSubmitTransaction catches any
     * Throwable it raises and returns null in its place.
     */
    native TransactionResponse submitTransaction(Object request);

    /**
     * Builds a new request on every call, so transaction-specific fields from an earlier operation
     * do not carry over. Only the merchant, platform, pinpad and location settings and the logging
     * flag are copied in; fields such as the PIN entry timeout keep the request's own default of
     * 10.
     */
    public TransactionRequest APDStartTransaction()
    {
    	TransactionRequest request = new TransactionRequest();

        request.setMerchantDescriptor(MerchantDescriptor);
        request.setMerchantUser(MerchantUser);
        request.setMerchantPassword(MerchantPassword);
        request.setPaymenytPlatformURL(PaymenytPlatformURL);
        request.setPaymentPlatformPort(PaymentPlatformPort);
        request.setPaymentPlatformTimeout(PaymentPlatformTimeout);
        request.setUSBPortName(CommPortName);
        request.setPinpadDataEntryTimeout(CommandTimeout);
        request.setPinpadSwipeCardTimeout(PromptTimeout);
        request.setLocationName(LocationName);
        request.setCCAddress(LocationAddress);
        request.setLocationCity(LocationCity);
        request.setLocationState(LocationState);
        request.setCCZip(LocationZIP);
        request.setTerminalNumber(TerminalNumber);
        request.setDeviceId(DeviceId);
        request.setWriteToLog(WriteToLog);

        return request;
    }
    
    /**
     * Lets callers find out whether start has run yet.
     */
    public boolean APDIsReady()
    {
        return applet_is_ready;
    }

    /**
     * The steps run in a fixed order: read parameters, copy the files into the home folder, load
     * the bridge, register the folder, then initialize device keys if the cookie is missing. A
     * failure to load the bridge returns early, with no key initialization and no cookie. Any
     * other Throwable is logged and ends initialization at that point.
     */
    public void init()
    {
    	showStatus("Initializing applet ...");

        URL code_base = getCodeBase();
        System.out.println("Code base: " + code_base);

        String java_home = System.getProperty("java.home");
        System.out.println("Java.home: " + java_home);
        String user_home = System.getProperty("user.home");
        System.out.println("User.home: " + user_home);
        // A Windows-style path with backslash separators. Every installed file path and the
        // registered assembly location are built from it.
        String activenet_home = user_home + "\\.activenet";

        ClassLoader loader = this.getClass().getClassLoader();
        System.out.println("Classloader: " + loader);

        // get parameters
        try
        {
        	// The first failure in this block stops the rest. For example, a missing AMSPort makes
        	// Integer.parseInt throw NumberFormatException, and every field after it keeps its
        	// default, including WriteToLog. A missing WriteToLog parameter throws as well,
        	// because equalsIgnoreCase is called on the null that getParameter returns.
        	MerchantDescriptor = getParameter("MerchantDescriptor");
            MerchantUser = getParameter("MerchantUser");
            MerchantPassword = getParameter("MerchantPassword");
            PaymenytPlatformURL  = getParameter("AMSURL");
            PaymentPlatformPort = Integer.parseInt(getParameter("AMSPort"));
            PaymentPlatformTimeout = Integer.parseInt(getParameter("AMSTimeout"));
            CommPortName = getParameter("USBPortName");
            CommandTimeout = Integer.parseInt(getParameter("PinpadDataEntryTimeout"));
            PromptTimeout = Integer.parseInt(getParameter("PinpadSwipeCardTimeout"));
            LocationName = getParameter("CardAcceptorName");
            LocationAddress = getParameter("TerminalLocationAddress");
            LocationCity = getParameter("TerminalLocationCity");
            LocationState = getParameter("TerminalLocationState");
            LocationZIP = getParameter("TerminalLocationZIP");
            TerminalNumber = getParameter("TerminalNumber");
            DeviceId = getParameter("DeviceId");
            // Only the value yes, in any letter case, turns logging on; any other value gives
            // false.
            WriteToLog = getParameter("WriteToLog").equalsIgnoreCase("yes");
        }
        catch (Exception e)
        {
        	System.err.println("Exception parsing params: " + e.getMessage());
        }

        // install the files
        try
        {
        	// The bridge DLL is installed first, and its full path is kept for System.load. The
        	// files after it go into the same folder, which is later registered with the bridge.
        	String dll_file = "JNIDotNetBridgeElavon.dll";
            String bridge_dll = activenet_home + "\\" + dll_file;
            File dll_target = new File(bridge_dll);

            installFile(code_base, dll_file, dll_target);

            // install other files as well
            dll_file = "ActiveEMVCore.dll";
            dll_target = new File(activenet_home + "\\" + dll_file);
            installFile(code_base, dll_file, dll_target);

            dll_file = "ActiveEMVElavon.dll";
            dll_target = new File(activenet_home + "\\" + dll_file);
            installFile(code_base, dll_file, dll_target);

            dll_file = "log4net.dll";
            dll_target = new File(activenet_home + "\\" + dll_file);
            installFile(code_base, dll_file, dll_target);

            dll_file = "Nst.dll";
            dll_target = new File(activenet_home + "\\" + dll_file);
            installFile(code_base, dll_file, dll_target);
            
            dll_file = "ActiveEMVElavon.dll.config";
            dll_target = new File(activenet_home + "\\" + dll_file);
            // The destination name is always the normal config name. With logging off, the
            // log-disabling variant is downloaded and saved under that name instead.
            installFile(code_base, WriteToLog ? dll_file : "ActiveEMVElavonDisableLog.dll.config", dll_target);

            // load the dll
            try
            {
                // System.load needs an absolute path; bridge_dll is built from the user's home
                // directory, so it is one.
                System.load(bridge_dll);
                System.out.println(bridge_dll + " loaded");
            }
            catch (Throwable e)
            {
                System.out.println("Exception loading " + bridge_dll + ": " + e.getMessage());
                // Returning here skips registration, key initialization and the completed status.
                // The applet still starts, and APDIsReady still becomes true.
                return;
            }

            // register assembly hadler for JNI bridge DLL
            registerAssemblyHandler(activenet_home + "\\", WriteToLog); // must end in slash
            System.out.println("Assembly handler location registered: " + activenet_home + "\\");
            
            // check if initialization is required
            String apd_init_cookie_name = "activenetAPDElavonInit";
            
            JSObject doc = null;
            boolean have_cookie = false;
            try
            {
            	// access the page document through the browser window
            	JSObject browser = JSObject.getWindow(this);
            	doc = (JSObject) browser.getMember("document");
            	
            	String cookie_header = (String) doc.getMember("cookie");
            	System.out.println(apd_init_cookie_name + " cookie: " + cookie_header);
            	if (cookie_header != null && cookie_header.length() > 0)
            	{
            		// For a header such as a=b; name=1 the split yields a=b and " name=1". The
            		// name part is trimmed before comparing because every entry after the first
            		// has a leading space. The loop stops at the first entry whose name matches; a
            		// present but empty value, as in name=, leaves have_cookie false.
            		String[] cookies = cookie_header.split(";");
            		for (String cookie : cookies)
            		{
            			int eq_index = cookie.indexOf("=");
            			if (eq_index >= 0 && cookie.substring(0, eq_index).trim().equals(apd_init_cookie_name))
            			{
            				if (cookie.substring(eq_index + 1).length() > 0)
            					have_cookie = true;
            				break;
            			}
            		}
            	}

            	if (!have_cookie)
            		System.out.println("Valid cookie " + apd_init_cookie_name + " not found ... reinitializing device keys...");
            }
            catch (Exception e)
            {
            	System.out.println("Exception checking for initialization cookie..." + e.getMessage());
            }

            // Keys are initialized whenever no valid cookie was found, including when reading the
            // cookie threw. The cookie is written only when initDeviceKeys reports success.
            if (!have_cookie) {
                if (initDeviceKeys()) {
                    // set cookie indicating that device initialized
                    Calendar c = Calendar.getInstance(); 
                    c.setTime(new Date());
                    c.add(Calendar.DATE, 1);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    String data = apd_init_cookie_name + "=1; path=/; expires=" + c.getTime().toString();
                    doc.setMember("cookie", data);
                }
            }
            
            showStatus("Initialization completed");
        }
        catch (Throwable th)
        {
            System.err.println("Init error: " + th);
        }
    }

    /**
     * Returns true when the INIT request's result code is null or 0. It also returns true when the
     * code is 43 and the response message, compared ignoring case, is Request Type Not Supported
     * yet, so the cookie can still be set when the library lacks key initialization. Any other
     * code is logged and gives false. So does any Exception, including the NullPointerException
     * raised when doSubmitTransaction returns null. doSubmitTransaction also calls this method
     * when a reply says not initialized.
     */
    boolean initDeviceKeys()
    {
        try
        {
        	TransactionRequest request = APDStartTransaction();
            System.out.println("Requesting ActiveEMVElavon library to initialize device keys...");
            // initializeDevice goes through doSubmitTransaction with the INIT type, which keeps a
            // not-initialized reply from calling back into this method.
            TransactionResponse response = request.initializeDevice();
            if (response.TransactionResultCode == null || response.TransactionResultCode.equals("0"))
            {
            	System.out.println("Device keys initialization completed");	
            	return true;
            }
            else 
            {
            	// ignore 'not supported' response on init request
            	if (response.getTransactionResultCode().equals("43")&&
            			response.getCCGResponseMessage().equalsIgnoreCase("Request Type Not Supported yet"))
            	{
            		System.out.println("Ignoring ActiveEMVElavon 'not supported' response on device initialization request");
            		return true;
            	}
            	else
            	{
            		System.out.println("Device keys initialization error: " + response.TransactionResultCode + 
            				"; Message: " + response.TransactionMessage + 
            				";CCGErrorMessage:" + response.CCGErrorMessage);
            	}
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception initializing device keys: " + e.getMessage());
        }

        return false;
    }

    /**
     * Downloads source_file_name relative to the applet's code base and overwrites dest_file,
     * copying in chunks of 8192 bytes. Returns true on success. On any Exception it shows the
     * exception in the status bar and returns false.
     */
    boolean installFile(URL code_base, String source_file_name, File dest_file)
    {
        try
        {
            // A relative name resolves against the directory part of the code base URL, so each
            // file is fetched from beside the applet's own files.
            URL source_url = new URL(code_base, source_file_name);
            showStatus("Installing " + source_url.toString() + " to " + dest_file.getCanonicalPath() + "...");

            // create directory if necessary
            dest_file.getParentFile().mkdirs();

            URLConnection connection = source_url.openConnection();

            InputStream is = connection.getInputStream();

            FileOutputStream fos = new FileOutputStream(dest_file);

            int i;

            byte[] buff = new byte[8192];
            BufferedInputStream in = new BufferedInputStream(is, buff.length);
            BufferedOutputStream out = new BufferedOutputStream(fos, buff.length);

            // read returns -1 only at the end of the stream. Each pass writes exactly the i bytes
            // just read, so a short final chunk is written at its true length, not padded to 8192.
            while ((i = in.read(buff, 0, buff.length)) != -1)
            {
                out.write(buff, 0, i);
            }

            // Closing out flushes its buffer to the file; without this, up to 8192 bytes of the
            // last chunk could be left unwritten.
            in.close();
            out.close();

            System.out.println(source_file_name + " succesfully installed");
            return true;
        }
        catch (Exception e)
        {
        	showStatus("Exception installing file: " + e);
        }

        return false;
    }

    /**
     * Runs initDeviceKeys inside AccessController.doPrivileged, so it executes with the
     * permissions of this class's protection domain even when the call began in less privileged
     * code. The key result is discarded. The method returns true unless doPrivileged itself
     * throws.
     */
    private boolean initServer()
    {
    	try
    	{		
    		AccessController.doPrivileged
    		(
    			new PrivilegedAction<String>() 
    			{
    				public String run() 
    				{
    					try
    					{
		    				initDeviceKeys();
    					}
    					catch (Exception e)
    					{
    						System.err.println("Exception initializing server connection: " + e.toString());
    					}
    					// PrivilegedAction must return a value; the empty string carries no
    					// meaning.
    					return "";
    				}
    			}
    		);
    		
    		return true;
    	}
    	catch (Exception e)
    	{
    		return false;
    	}
    }

    /**
     * Overrides Applet.getParameter so every parameter read is logged, except those whose names
     * contain password in any letter case. The value is returned unchanged, and it is null when
     * the parameter is absent.
     */
    public String getParameter(String name)
    {
    	String s = super.getParameter(name);

    	if (name.toLowerCase().indexOf("password") < 0)
    		System.out.println("Param: " + name + "=" + s);

    	return s;
    }

    /**
     * Stopping the applet ends the whole JVM process through System.exit.
     */
    public void stop()
    {
        System.err.println("stop ()");
        System.exit(0);
    }

    /**
     * The only place where applet_is_ready becomes true.
     */
    public void start()
    {
        applet_is_ready = true;
        System.err.println("start ()");
    }

    /**
     * Sends each status to standard output as well as to the browser status bar, so installation
     * progress also appears in the console log.
     */
    public void showStatus(String status)
    {
        System.out.println(status);
        super.showStatus(status);
    }

    /**
     * A non-static inner class, so each request is tied to the applet instance and can call its
     * native submitTransaction and initDeviceKeys. Many of its fields share names with the
     * applet's configuration fields and hide them inside this class.
     */
    public class TransactionRequest
    {

		/**
		 * Defaults are empty strings, zero, false, or 10 for the three timeouts. Amount starts as
		 * the string 0 and E2EEEnabled starts true.
		 */
		private String  TransactionId="";
		private String  RefTransactionId="";
		private String  ClientTransactionId="";
		private String  TransactionType="";
		private String TenderType="";
		private String Amount="0";
		private String CardType="";
		private String OrderDescriptor="";
		private String OrderId="";
		private String MerchantDescriptor="";
		private String MerchantUser="";
		private String MerchantPassword="";
		private String PaymenytPlatformURL="";
		private int PaymentPlatformPort=0;
		private int PaymentPlatformTimeout=0;
		private String MerchantNumber="";
		private String ClientNumber="";
		private boolean IsManualEntry=false;
		private String AccountId="";
		private boolean ForceReversalAdviseForTest=false;
		private boolean IsDebitCard=false;
		private boolean IsUnattended=false;
		private String CommPortName="";
		private int MaxSwipes=0;
		private boolean PromptForTip=false;
		private boolean E2EEEnabled = true;
		/**
		 * These defaults of 10 hold only until APDStartTransaction overwrites the data entry and
		 * swipe timeouts. PinEntryTimeout stays at 10 unless setPinpadPINEntryTimeout is called.
		 */
		private int CommandTimeout=10;
		private int PromptTimeout=10;
		private int PinEntryTimeout=10;
		private String LocationName="";
		private String LocationAddress="";
		private String LocationCity="";
		private String LocationState="";
		private String LocationZIP="";
		private String TerminalNumber="";
		private String DeviceId="";
		private String Language="";
		private String CachedObject="";
		private boolean WriteToLog=false;
        
        /**
         * Each process method sets the transaction type, and some also the debit flag, on this
         * same object before submitting it. Reusing a request for a second operation therefore
         * keeps every other field from the first.
         */
        public TransactionResponse initializeDevice()
        {
        	setTransactionType(TRANSACTION_TYPE_INIT_DEVICE);
        	return doSubmitTransaction();
        }

        public TransactionResponse processAPDPayment(boolean is_debit_card)
        {
        	setIsDebitCard(is_debit_card);
        	setTransactionType(TRANSACTION_TYPE_SALE);
        	return doSubmitTransaction();
        }

        public TransactionResponse processAPDAuth()
        {
        	setTransactionType(TRANSACTION_TYPE_AUTH);
        	return doSubmitTransaction();
        }
        
        public TransactionResponse processAPDCapture()
        {
        	setTransactionType(TRANSACTION_TYPE_CAPTURE);
        	return doSubmitTransaction();
        }
        
        /**
         * Refunds are sent with the CREDITOTHER type, not CREDIT.
         */
        public TransactionResponse processAPDRefund(boolean is_debit_card)
        {
        	setIsDebitCard(is_debit_card);
        	setTransactionType(TRANSACTION_TYPE_CREDIT_OTHER_CARD);
        	return doSubmitTransaction();
        }

        public TransactionResponse processAPDVoid(boolean is_debit_card)
        {
        	setIsDebitCard(is_debit_card);
        	setTransactionType(TRANSACTION_TYPE_VOID);
        	return doSubmitTransaction();
        }

        public TransactionResponse processAPDVoidOfCredit()
        {
        	setTransactionType(TRANSACTION_TYPE_VOIDOFCREDIT);
        	return doSubmitTransaction();
        }

        public TransactionResponse processAPDWalletSave()
        {
        	setTransactionType(TRANSACTION_TYPE_SAVE);
        	return doSubmitTransaction();
        }

        /**
         * Logs the request when logging is on, submits it, and returns the native response, or
         * null after any Throwable. When the response message contains not initialized in any
         * letter case, it calls initDeviceKeys for every type except INIT. The failed response is
         * still returned, so the caller must resubmit.
         */
        private TransactionResponse doSubmitTransaction()
        {
        	// WriteToLog here is this request's own field, not the applet's, although
        	// APDStartTransaction copies the applet's value into it.
        	if (WriteToLog)
        		System.out.println("REQUEST: " + toString());

        	// pass the transaction out
        	try
        	{
        		TransactionResponse response = submitTransaction(this);
        		if (response == null)
        			System.err.println("RESPONSE: null");
        		else if (response.TransactionMessage != null && response.TransactionMessage.toLowerCase().indexOf("not initialized") >= 0)
        		{
        			System.out.println("RESPONSE: " + response.toString());
        			if (!TransactionType.equals(TRANSACTION_TYPE_INIT_DEVICE))
        				initDeviceKeys();
        		}
        		else if (WriteToLog)
        			System.out.println("RESPONSE: " + response.toString());

        		return response;
        	}
        	catch (Throwable th)
        	{
        		// With logging off the request has not been printed yet, so it is printed here
        		// next to the error. With logging on it already appeared before submission.
        		if (!WriteToLog)
        			System.err.println("REQUEST: " + toString());

        		System.err.println("Exception from submitTransaction: " + th);
        	}

        	return null;
        }

        /**
         * Lists only transaction, order and location fields plus two flags, so merchant
         * credentials and platform settings do not appear in logs through it. The wallet id is
         * added only when AccountId is non-null and non-empty.
         */
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("TransactionType:").append(TransactionType)
              .append(", TransactionId:").append(TransactionId)
              .append(", RefTransactionId:").append(RefTransactionId)
              .append(", OrderAmount:").append(Amount)
              .append(", OrderDescriptor:").append(OrderDescriptor)
              .append(", OrderID:").append(OrderId)
              .append(", LocationAddress:").append(LocationAddress)
			  .append(", LocationZIP:").append(LocationZIP)
              .append(", IsManualEntry:").append(IsManualEntry)
              .append(", IsDebitCard:").append(IsDebitCard)
              .append(", Language:").append(Language);
            if (AccountId != null && !AccountId.isEmpty())
            	sb.append(", WalletID:").append(AccountId);
            return sb.toString();
        }

		public String getTransactionId() {
			return TransactionId;
		}

		public void setTransactionId(String transactionId) {
			TransactionId = transactionId;
		}

		public String getTransactionType() {
			return TransactionType;
		}

		public void setTransactionType(String TransactionType) {
			this.TransactionType = TransactionType;
		}

		public String getClientTransactionID() {
			return ClientTransactionId;
		}

		public void setClientTransactionID(String clientTransactionId) {
			ClientTransactionId = clientTransactionId;
		}

		public String getReferenceID() {
			return RefTransactionId;
		}

		public void setReferenceID(String refTransactionId) {
			RefTransactionId = refTransactionId;
		}

		public String getOrderAmount() {
			return Amount;
		}

		public void setOrderAmount(String amount) {
			Amount = amount;
		}

		public String getCardType() {
			return CardType;
		}

		public void setCardType(String cardType) {
			CardType = cardType;
		}

		public String getOrderDescriptor() {
			return OrderDescriptor;
		}

		public void setOrderDescriptor(String OrderDescriptor) {
			this.OrderDescriptor = OrderDescriptor;
		}

		public String getOrderID() {
			return OrderId;
		}

		public void setOrderID(String orderId) {
			OrderId = orderId;
		}

		public String getMerchantDescriptor() {
			return MerchantDescriptor;
		}

		public void setMerchantDescriptor(String merchantDescriptor) {
			MerchantDescriptor = merchantDescriptor;
		}

		public String getMerchantPassword() {
			return MerchantPassword;
		}

		public void setMerchantPassword(String merchantPassword) {
			MerchantPassword = merchantPassword;
		}

		public String getMerchantUser() {
			return MerchantUser;
		}

		public void setMerchantUser(String merchantUser) {
			MerchantUser = merchantUser;
		}

		public String getPaymenytPlatformURL() {
			return PaymenytPlatformURL;
		}

		public void setPaymenytPlatformURL(String paymenytPlatformURL) {
			PaymenytPlatformURL = paymenytPlatformURL;
		}

		public int getPaymentPlatformPort() {
			return PaymentPlatformPort;
		}

		public void setPaymentPlatformPort(int paymentPlatformPort) {
			PaymentPlatformPort = paymentPlatformPort;
		}

		public int getPaymentPlatformTimeout() {
			return PaymentPlatformTimeout;
		}

		public void setPaymentPlatformTimeout(int paymentPlatformTimeout) {
			PaymentPlatformTimeout = paymentPlatformTimeout;
		}

		public String getMerchantNumber() {
			return MerchantNumber;
		}

		public void setMerchantNumber(String merchantNumber) {
			MerchantNumber = merchantNumber;
		}

		public String getClientNumber() {
			return ClientNumber;
		}

		public void setClientNumber(String clientNumber) {
			ClientNumber = clientNumber;
		}

		public boolean isManualEntry() {
			return IsManualEntry;
		}

		public void setManualEntry(boolean isManualEntry) {
			IsManualEntry = isManualEntry;
		}

		public String getAccountID() {
			return AccountId;
		}

		public void setAccountID(String accountId) {
			AccountId = accountId;
		}

		public boolean isUnattended() {
			return IsUnattended;
		}

		public void setUnattended(boolean isUnattended) {
			IsUnattended = isUnattended;
		}

		/**
		 * Despite the USB name, this pair reads and writes CommPortName, filled from the
		 * USBPortName parameter.
		 */
		public String getUSBPortName() {
			return CommPortName;
		}

		public void setUSBPortName(String commPortName) {
			CommPortName = commPortName;
		}

		public int getMaxSwipes() {
			return MaxSwipes;
		}

		public void setMaxSwipes(int maxSwipes) {
			MaxSwipes = maxSwipes;
		}

		public boolean isPromptForTip() {
			return PromptForTip;
		}

		public void setPromptForTip(boolean promptForTip) {
			PromptForTip = promptForTip;
		}

		public boolean isE2EEEnabled() {
			return E2EEEnabled;
		}

		public void setE2EEEnabled(boolean e2eeEnabled) {
			E2EEEnabled = e2eeEnabled;
		}

		/**
		 * The pinpad data entry timeout is stored in CommandTimeout, and the swipe card timeout
		 * below in PromptTimeout.
		 */
		public int getPinpadDataEntryTimeout() {
			return CommandTimeout;
		}

		public void setPinpadDataEntryTimeout(int commandTimeout) {
			CommandTimeout = commandTimeout;
		}

		public int getPinpadSwipeCardTimeout() {
			return PromptTimeout;
		}

		public void setPinpadSwipeCardTimeout(int promptTimeout) {
			PromptTimeout = promptTimeout;
		}

		public String getLocationName() {
			return LocationName;
		}

		public void setLocationName(String locationName) {
			LocationName = locationName;
		}

		/**
		 * The CC address and zip accessors read and write LocationAddress and LocationZIP.
		 */
		public String getCCAddress() {
			return LocationAddress;
		}

		public void setCCAddress(String locationAddress) {
			LocationAddress = locationAddress;
		}

		public String getLocationCity() {
			return LocationCity;
		}

		public void setLocationCity(String locationCity) {
			LocationCity = locationCity;
		}

		public String getLocationState() {
			return LocationState;
		}

		public void setLocationState(String locationState) {
			LocationState = locationState;
		}

		public String getCCZip() {
			return LocationZIP;
		}

		public void setCCZip(String locationZIP) {
			LocationZIP = locationZIP;
		}

		public String getLanguage() {
			return Language;
		}

		public void setLanguage(String language) {
			Language = language;
		}

		public String getTerminalNumber() {
			return TerminalNumber;
		}

		public void setTerminalNumber(String terminalNumber) {
			TerminalNumber = terminalNumber;
		}

		public String getDeviceId() {
			return DeviceId;
		}

		public void setDeviceId(String deviceId) {
			DeviceId = deviceId;
		}

		public String getCachedObject() {
			return CachedObject;
		}

		public void setCachedObject(String cachedObject) {
			CachedObject = cachedObject;
		}

		public boolean isWriteToLog() {
			return WriteToLog;
		}

		public void setWriteToLog(boolean writeToLog) {
			WriteToLog = writeToLog;
		}

		public String getTenderType() {
			return TenderType;
		}

		public void setTenderType(String tenderType) {
			TenderType = tenderType;
		}

		public int getPinpadPINEntryTimeout() {
			return PinEntryTimeout;
		}

		public void setPinpadPINEntryTimeout(int pinEntryTimeout) {
			PinEntryTimeout = pinEntryTimeout;
		}

		public boolean isForceReversalAdviseForTest() {
			return ForceReversalAdviseForTest;
		}

		public void setForceReversalAdviseForTest(boolean forceReversalAdviseForTest) {
			ForceReversalAdviseForTest = forceReversalAdviseForTest;
		}

		public boolean isIsDebitCard() {
			return IsDebitCard;
		}

		public void setIsDebitCard(boolean isDebitCard) {
			IsDebitCard = isDebitCard;
		}
    }

    /**
     * Returned by the native submitTransaction. Every String field starts null, so each check on a
     * response must allow for null; getUserErrorMessage is the display-oriented reading of the
     * result.
     */
    public class TransactionResponse
    {
        private String TransactionMessage=null;
        private String TransactionResultCode=null;
        private String ClientTransactionId=null;
        private String TransactionId=null;
        private String CCGResultCode=null;
        private String CCGAUTHCode=null;
        private String CCGTransactionId=null;
        private String CCGErrorMessage=null;
        private String CCGResponseMessage=null;
        private String LastFourDigits=null;
        private String CCExpMonth=null;
        private String CCExpYear=null;
        private String AccountID=null;
        private String Amount=null;
        private String MerchantCTR=null;
        private String CustomerCTR=null;
        private String CardType=null;
        private boolean NeedVerify=false;

        /**
         * Returns null on success and otherwise a message for the user. An empty
         * TransactionMessage falls back on the result code. Without a CCG error, it gives an idle
         * response message, a device connection hint, or the transaction message. With code 43 it
         * gives plainer texts for a few CCG codes. Otherwise it returns a timeout error as it
         * stands, and finally the transaction message.
         */
        public String getUserErrorMessage()
        {
            // are we good?
            if (TransactionMessage == null || TransactionMessage.isEmpty())
            {
                // return result code
                if (TransactionResultCode == null || TransactionResultCode.equals("0"))
                    return null;
                
                // empty result code means the operation did not complete
                if (TransactionResultCode.isEmpty())
                	return "PinPad Device: Operation not completed";
                
                // For example, an empty message with result code 12 returns this prefix followed
                // by 12.
                return "ActivePinPad result code: " + TransactionResultCode;
            }

            // without a CCG error message, return the idle response, a connection hint or the transaction message
            if (CCGErrorMessage == null || CCGErrorMessage.isEmpty())
            {
            	// indexOf is case-sensitive, so only a lowercase idle in the response message
            	// matches.
            	if (CCGResponseMessage != null && CCGResponseMessage.indexOf("idle") >= 0)
            		return CCGResponseMessage;
            	// Putting the constant first keeps a null result code from throwing.
            	// TransactionMessage is known to be non-empty at this point.
            	if ("-1".equals(TransactionResultCode) && TransactionMessage.startsWith("Failed to init PaymentDevice, please check log for detail"))
            		return "Cannot communicate with PIN pad device, please check connection";
            	else
            		return TransactionMessage;
            }

            // return more helpful errors to UI than "com error"
            if (TransactionResultCode != null && TransactionResultCode.equals("43"))
            {
	            // For example, code 43 with CCG result 258 and a CCG error starting *ICC CARD
	            // STILL PRESENT returns the remove-card instruction. A code 43 that matches none
	            // of these branches falls through to the transaction message and skips the timeout
	            // check.
	            if ( CCGResultCode.equals("3") && CCGErrorMessage.startsWith("*SLR COMMUNICATIONS ERROR"))
	            {
	            	return "Transaction not completed";
	            }
	            else if ( CCGResultCode.equals("258") )
	            {
		            if (CCGErrorMessage.startsWith("*ICC CARD STILL PRESENT"))
		            	return "Transaction aborted. Instruct customer to remove card.";
		            else if (CCGErrorMessage.startsWith("*SLR COMMUNICATIONS ERROR"))
		            	return "Transaction aborted.";
	            }
            }
            else
            {
            	// return timeout errors to UI as is instead of transaction message
	            if (CCGErrorMessage != null && CCGErrorMessage.toLowerCase().indexOf("timeout") >= 0)
	            	return CCGErrorMessage;
            }

            // return transaction message
            return TransactionMessage;
        }

        public String getCCGResultCode() {
            return CCGResultCode;
        }

        public void setCCGResultCode(String CCGResultCode) {
            this.CCGResultCode = CCGResultCode;
        }

        public String getCCGResponseMessage() {
            return CCGResponseMessage;
        }

        public void setCCGResponseMessage(String CCGResponseMessage) {
            this.CCGResponseMessage = CCGResponseMessage;
        }

        public String getCCGErrorMessage() {
            return CCGErrorMessage;
        }

        public void setCCGErrorMessage(String CCGErrorMessage) {
            this.CCGErrorMessage = CCGErrorMessage;
        }

        public String getCCGAUTHCode() {
            return CCGAUTHCode;
        }

        public void setCCGAUTHCode(String CCGAUTHCode) {
            this.CCGAUTHCode = CCGAUTHCode;
        }

        public String getTransactionMessage() {
            return TransactionMessage;
        }

        public void setTransactionMessage(String TransactionMessage) {
            this.TransactionMessage = TransactionMessage;
        }

        public String getTransactionResultCode() {
            return TransactionResultCode;
        }

        public void setTransactionResultCode(String TransactionResultCode) {
            this.TransactionResultCode = TransactionResultCode;
        }

        public String getCardType() {
            return CardType;
        }

        public void setCardType(String CardType) {
            this.CardType = CardType;
        }

        public String getLastFourDigits() {
            return LastFourDigits;
        }

        public void setLastFourDigits(String LastFourDigits) {
            this.LastFourDigits = LastFourDigits;
        }

        public String getAccountID() {
            return AccountID;
        }

        public void setAccountID(String AccountID) {
            this.AccountID = AccountID;
        }

        public String getMerchantCTR() {
            return this.MerchantCTR;
        }

        public void setMerchantCTR(String MerchantCTR) {
            this.MerchantCTR = MerchantCTR;
        }

        public String getCustomerCTR() {
            return this.CustomerCTR;
        }

        public void setCustomerCTR(String CustomerCTR) {
            this.CustomerCTR = CustomerCTR;
        }

        /**
         * These three getters always return empty strings; no field backs them.
         */
        public String getCCGAVSAddress() {
            return "";
        }

        public String getCCGAVSZIP() {
            return "";
        }

        public String getCCGCSC() {
            return "";
        }

        /**
         * Includes every field except TransactionId, CCGTransactionId, Amount and NeedVerify.
         * LastFourDigits is labelled MaskedNumber, and null fields print as null.
         */
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("TransactionMessage:").append(TransactionMessage).append(", ")
              .append("TransactionResultCode:").append(TransactionResultCode).append(", ")
              .append("ClientTransactionId:").append(ClientTransactionId).append(", ")
              .append("CardType:").append(CardType).append(", ")
              .append("MaskedNumber:").append(LastFourDigits).append(", ")
              .append("WalletID:").append(getAccountID()).append(", ")
              .append("CCGResultCode:").append(CCGResultCode).append(", ")
              .append("CCGResponseMessage:").append(CCGResponseMessage).append(", ")
              .append("CCGErrorMessage:").append(CCGErrorMessage).append(", ")
              .append("CCGAUTHCode:").append(CCGAUTHCode).append(", ")
              .append("CCExpYear:").append(CCExpYear).append(", ")
              .append("CCExpMonth:").append(CCExpMonth).append("MerchantCTR:").append(MerchantCTR).append("\n")
              .append("\nCustomerCTR:").append(CustomerCTR);
            return sb.toString();
        }

		public String getClientTransactionID() {
			return ClientTransactionId;
		}

		public void setClientTransactionID(String clientTransactionId) {
			ClientTransactionId = clientTransactionId;
		}

		/**
		 * The AMS transaction id accessors read and write TransactionId.
		 */
		public String getAMSTransactionID() {
			return TransactionId;
		}

		public void setAMSTransactionID(String transactionId) {
			TransactionId = transactionId;
		}

		public String getCCGTransactionId() {
			return CCGTransactionId;
		}

		public void setCCGTransactionId(String cCGTransactionId) {
			CCGTransactionId = cCGTransactionId;
		}

		public String getCCExpMonth() {
			return CCExpMonth;
		}

		public void setCCExpMonth(String cCExpMonth) {
			CCExpMonth = cCExpMonth;
		}

		public String getCCExpYear() {
			return CCExpYear;
		}

		public void setCCExpYear(String cCExpYear) {
			CCExpYear = cCExpYear;
		}

		public String getAmount() {
			return Amount;
		}

		public void setAmount(String amount) {
			Amount = amount;
		}

		public boolean isNeedVerify() {
			return NeedVerify;
		}

		public void setNeedVerify(boolean needVerify) {
			NeedVerify = needVerify;
		}


    }

}
