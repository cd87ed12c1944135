/*
 * Stand-in for JNIDotNetBridgeElavon.dll, the applet's native bridge, and for the card library, PIN pad
 * and payment gateway behind it, none of which can be had here. It reads no real card and reaches no
 * network: its PIN pad always reads one test card, and its gateway keeps the transactions in memory for
 * the life of the process and answers from them.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TEXT 256

struct transaction
{
    char id[16];
    char type[16];
    char amount[TEXT];
    int done; /* an AUTH captured, a SALE, CAPTURE or CREDITOTHER voided */
};

static struct transaction *transactions;
static int transaction_count;
static int device_initialized;

/* the card that the stand-in PIN pad reads */
static const char *CARD_LAST_FOUR = "1111", *CARD_EXP_MONTH = "12", *CARD_EXP_YEAR = "30", *CARD_BRAND = "VISA";

static void get(JNIEnv *env, jobject request, const char *getter, char *value)
{
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, request), getter, "()Ljava/lang/String;");
    jstring s = (*env)->CallObjectMethod(env, request, method);
    value[0] = 0;
    if (s != NULL)
    {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(value, TEXT, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

static void set(JNIEnv *env, jobject response, const char *setter, const char *value)
{
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, response), setter, "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, response, method, (*env)->NewStringUTF(env, value));
}

static int is_positive_amount(const char *amount)
{
    char *end;
    double value = strtod(amount, &end);
    return *amount != 0 && *end == 0 && strspn(amount, "0123456789.") == strlen(amount) && value > 0;
}

static struct transaction *find(const char *id)
{
    for (int i = 0; i < transaction_count; i++)
        if (strcmp(transactions[i].id, id) == 0)
            return &transactions[i];
    return NULL;
}

static void decline(JNIEnv *env, jobject response, const char *reason)
{
    char message[TEXT];
    snprintf(message, TEXT, "Transaction declined: %s", reason);
    set(env, response, "setTransactionResultCode", "43");
    set(env, response, "setCCGResultCode", "4");
    set(env, response, "setCCGErrorMessage", reason);
    set(env, response, "setTransactionMessage", message);
}

static void approve(JNIEnv *env, jobject request, jobject response, const char *type, const char *amount)
{
    char location[TEXT], client_id[TEXT], auth_code[16], receipt[4 * TEXT];
    int is_debit = (*env)->CallBooleanMethod(env, request,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, request), "isIsDebitCard", "()Z"));

    transactions = realloc(transactions, (transaction_count + 1) * sizeof *transactions);
    struct transaction *t = &transactions[transaction_count++];
    snprintf(t->id, sizeof t->id, "%d", 100000 + transaction_count);
    snprintf(t->type, sizeof t->type, "%s", type);
    snprintf(t->amount, sizeof t->amount, "%s", amount);
    t->done = 0;
    snprintf(auth_code, sizeof auth_code, "A%s", t->id + 1);

    get(env, request, "getLocationName", location);
    get(env, request, "getClientTransactionID", client_id);
    snprintf(receipt, sizeof receipt, "%s %s %s card ****%s auth %s", location, type, amount, CARD_LAST_FOUR, auth_code);

    set(env, response, "setTransactionResultCode", "0");
    set(env, response, "setTransactionMessage", "");
    set(env, response, "setAMSTransactionID", t->id);
    set(env, response, "setCCGTransactionId", t->id);
    set(env, response, "setCCGAUTHCode", auth_code);
    set(env, response, "setAmount", amount);
    set(env, response, "setClientTransactionID", client_id);
    set(env, response, "setLastFourDigits", CARD_LAST_FOUR);
    set(env, response, "setCCExpMonth", CARD_EXP_MONTH);
    set(env, response, "setCCExpYear", CARD_EXP_YEAR);
    set(env, response, "setCardType", is_debit ? "DEBIT" : CARD_BRAND);
    set(env, response, "setMerchantCTR", receipt);
    set(env, response, "setCustomerCTR", receipt);
    if (strcmp(type, "SAVE") == 0)
    {
        char wallet_id[24];
        snprintf(wallet_id, sizeof wallet_id, "W%s", t->id);
        set(env, response, "setAccountID", wallet_id);
    }
}

JNIEXPORT jint JNICALL Java_APDEMVElavonInterfaceApplet_registerAssemblyHandler(JNIEnv *env, jobject applet,
    jstring handler_location, jboolean write_to_log)
{
    return 0; /* no assemblies to resolve */
}

JNIEXPORT jobject JNICALL Java_APDEMVElavonInterfaceApplet_submitTransaction(JNIEnv *env, jobject applet, jobject request)
{
    char type[TEXT], amount[TEXT], port[TEXT], reference[TEXT];
    jclass response_class = (*env)->FindClass(env, "APDEMVElavonInterfaceApplet$TransactionResponse");
    jobject response = (*env)->NewObject(env, response_class,
        (*env)->GetMethodID(env, response_class, "<init>", "(LAPDEMVElavonInterfaceApplet;)V"), applet);

    get(env, request, "getTransactionType", type);
    get(env, request, "getOrderAmount", amount);
    get(env, request, "getUSBPortName", port);
    get(env, request, "getReferenceID", reference);

    if (strspn(port, " \t") == strlen(port))
    {
        set(env, response, "setTransactionResultCode", "-1");
        set(env, response, "setTransactionMessage", "Failed to init PaymentDevice, please check log for detail");
    }
    else if (strcmp(type, "INIT") == 0)
    {
        device_initialized = 1;
        set(env, response, "setTransactionResultCode", "0");
        set(env, response, "setTransactionMessage", "");
    }
    else if (!device_initialized)
    {
        set(env, response, "setTransactionResultCode", "-1");
        set(env, response, "setTransactionMessage", "PaymentDevice keys not initialized");
    }
    else if (strcmp(type, "SALE") == 0 || strcmp(type, "AUTH") == 0 || strcmp(type, "CREDITOTHER") == 0)
    {
        if (is_positive_amount(amount))
            approve(env, request, response, type, amount);
        else
            decline(env, response, "*INVALID AMOUNT");
    }
    else if (strcmp(type, "SAVE") == 0)
        approve(env, request, response, type, amount);
    else if (strcmp(type, "CAPTURE") == 0 || strcmp(type, "VOID") == 0 || strcmp(type, "VOIDOFCREDIT") == 0)
    {
        struct transaction *t = find(reference);
        int referenced = t != NULL && !t->done && (strcmp(type, "CAPTURE") == 0 ? strcmp(t->type, "AUTH") == 0
            : strcmp(type, "VOID") == 0 ? strcmp(t->type, "SALE") == 0 || strcmp(t->type, "CAPTURE") == 0
            : strcmp(t->type, "CREDITOTHER") == 0);
        if (referenced)
        {
            t->done = 1;
            snprintf(amount, TEXT, "%s", t->amount);
            approve(env, request, response, type, amount);
        }
        else
            decline(env, response, "*INVALID REFERENCE");
    }
    else
    {
        set(env, response, "setTransactionResultCode", "43");
        set(env, response, "setCCGResponseMessage", "Request Type Not Supported yet");
        set(env, response, "setTransactionMessage", "Request Type Not Supported yet");
    }
    return response;
}
