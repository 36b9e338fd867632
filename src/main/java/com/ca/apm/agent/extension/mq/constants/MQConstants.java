/*
 * Gathers the agent's configuration property keys with their defaults, the handshake connection
 * defaults, path and SOAP marker strings, and a table that translates cipher names, all as static
 * members that other classes read directly. The static block at the end fills the cipher table
 * while the class initialises, so any lookup made through the class sees it complete.
 */
package com.ca.apm.agent.extension.mq.constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Declared abstract and holding only static members, it is not instantiated; members are reached
 * as MQConstants.NAME.
 */
public abstract class MQConstants  {
    /**
     * Keys are short cipher names and values are SSL_-prefixed suite names. Several keys share one
     * value, for example DES_SHA_EXPORT and TLS_RSA_WITH_DES_CBC_SHA both give
     * SSL_RSA_WITH_DES_CBC_SHA, so the table only works from key to value.
     */
    public static Map<String,String> cipherMap=new HashMap<String,String>();
    /**
     * Boolean switches come in pairs: a key string and a companion ending in _DEFAULT_VAL.
     * Cross-process tracing defaults to off.
     */
    public static final String MQ_CROSS_PROCESS_TRACING_PROPERTY = "introscope.agent.mq.crossprocesstracing.enabled";
    public static final boolean MQ_CROSS_PROCESS_TRACING_PROPERTY_DEFAULT_VAL = false;
    public static final String MQ_TRUSTSTORE_FILE_PATH_PROPERTY="introscope.agent.mq.truststore.path";
    public static final String MQ_KEYSTORE_PATH_PROPERTY="introscope.agent.mq.keystore.path";
    public static final String MQ_KEYSTORE_PASS_PROPERTY="introscope.agent.mq.keystore.password";
    public static final String MQ_EXCLUDE_QUEUE_MANAGER_LIST_PROPERTY="introscope.agent.mq.tracing.exclude.queuemanager.list";
    /**
     * Unlike most keys here, this key and the two header keys further down carry no
     * introscope.agent. prefix, so they are different property names from their prefixed
     * counterparts.
     */
    public static final String MQ_EXCLUDE_QUEUE_REGEX_PROPERTY_KEY="mq.tracing.exclude.queues.regex";
    /**
     * Holds the same key string as MQ_QM_CONNECTION_PROPERTY below, and the boolean default here
     * agrees with the string default "true" there.
     */
    public static final String MQ_CREATE_CONNECTION_ENABLED_PROPERTY_KEY="introscope.agent.mq.qm.connection.create.enable";
    public static final boolean MQ_CREATE_CONNECTION_ENABLED_PROPERTY_KEY_DEFAULT_VAL = true;
    
    public static final String MQ_SYSVIEW_TRACING_ENABLED_PROPERTY="introscope.agent.mq.sysviewtracing.enabled";
    public static final boolean MQ_SYSVIEW_TRACING_ENABLED_PROPERTY_DEFAULT_VAL =  false;
    
    // Header insertion and header read options
    public static final String MQ_HEADER_INSERTION_PROPERTY="introscope.agent.mq.headerinsertion.enabled";
    public static final boolean MQ_HEADER_INSERTION_PROPERTY_DEFAULT_VAL =  true;
    
    public static final String MQ_HEADER_READ_PROPERTY="introscope.agent.mq.headerread.enable";
    public static final boolean MQ_HEADER_READ_PROPERTY_DEFAULT_VAL =  true;    

    // Maximum connection properties
    public static final String MQ_CREATE_QUEUE_MANAGER_CONNECTION="introscope.agent.mq.max.cpt.connections";
    /**
     * These are boxed Integer defaults: 500 pairs with the max-connections key above and 100 with
     * the per-queue-manager size key below.
     */
    public static final Integer MQ_QUEUE_MANAGER_CONNECTION_MAX_COUNT = 500;
    public static final String MQ_QUEUE_MANAGER_CONNECTION_FOR_QMNAME="introscope.agent.mq.queuemanager.connection.size";
    public static final Integer MQ_QUEUE_MANAGER_CONNECTION_FOR_QMNAME_SIZE =100;
    
    /**
     * Lower-case string forms of switch values; ENABLE is reused below as the value that turns on
     * user ID extraction.
     */
    public static final String ENABLE="enable";
    public static final String DISABLE="disable";
    
    public static final String TRUE = "true";
    public static final String FALSE="false";
    
    /**
     * Ends in a hyphen, so prepending it to a name X gives "MQClient-X".
     */
    public static final String MQAGENT_PREPEND="MQClient-";
    
    public static final String HANDSHAKE_QM_HOST_DEFAULT="localhost";
	public static final String HANDSHAKE_QM_CHANNEL_DEFAULT1="SYSTEM.AUTO.SVRCONN";
	public static final String HANDSHAKE_QM_CHANNEL_DEFAULT2="SYSTEM.DEF.SVRCONN";
	/**
	 * The default channel is an alias of HANDSHAKE_QM_CHANNEL_DEFAULT1, so changing DEFAULT1
	 * changes both; DEFAULT2 is a second channel name that callers can choose.
	 */
	public static final String HANDSHAKE_QM_CHANNEL_DEFAULT=HANDSHAKE_QM_CHANNEL_DEFAULT1;
	/**
	 * Built with new Integer, so this is a distinct boxed object; compare it with equals or by
	 * unboxing, not with ==.
	 */
	public static final Integer HANDSHAKE_QM_PORT_DEFAULT=new Integer(1414);
	public static final String HANDSHAKE_QUEUE_NAME_DEFAULT = "CA_WILY_HANDSHAKE";

	public static final Integer HANDSHAKE_QM_CHARACTER_SET_DEFAULT= new Integer(819);
	public static final String VALUE_HANDSHAKE_QM_SSL_ENABLE="enable";
	public static final String VALUE_HANDSHAKE_QM_SSL_DISABLE="disable";
    /**
     * SSL on the handshake connection defaults to the disable value.
     */
    public static final String HANDSHAKE_QM_SSL_DEFAULT=VALUE_HANDSHAKE_QM_SSL_DISABLE;
    
    public static final String HANDSHAKE_QM_CHANNEL_CIPHERSPEC_DEFAULT="";
    // User ID extraction during handshake
    public static final String MQ_HANDSHAKE_EXTRACT_USERID_PROPERTY="introscope.agent.mq.handshake.extract.userid";
    public static final String VALUE_HANDSHAKE_EXTRACT_USERID_ENABLE=ENABLE;
       
    /**
     * Separates the path segments of strings such as DYNAMIC_QUEUES below.
     */
    public static final String PIPE="|";   
    
	/**
	 * Agent IDs range from 1 to 999999999, which fits below Integer.MAX_VALUE (2147483647).
	 */
	public static int AGENT_ID_MAX=999999999;
	public static int AGENT_ID_MIN=1;
    
    public static final String MQ_QM_CONNECTION_PROPERTY="introscope.agent.mq.qm.connection.create.enable";
    public static final String MQ_QM_CONNECTION_DEFAULT="true";
    
    /**
     * -1 marks a character set that has not been set, and lies outside the non-negative range of
     * values such as 819 used here.
     */
    public static final int UNSET_CHAR_SET=-1;
    
    public static final String PROPERTY_MQ_CUSTOM_CORRELATION_LEVEL = "introscope.agent.mq.custom.correlation.enabled";
    public static final boolean PROPERTY_MQ_CUSTOM_CORRELATION_LEVEL_DEFAULT_VALUE = true;

    /**
     * File.separator is taken from the running platform when the class initialises, for example
     * "/" on Unix-like systems and "\" on Windows.
     */
    public static final String FILE_SAPARATOR=File.separator;   
    /**
     * These are the standard JSSE system property names for the trust store, the key store and the
     * key store password.
     */
    public static final String javax_net_ssl_trustStore="javax.net.ssl.trustStore";
    public static final String javax_net_ssl_keyStore="javax.net.ssl.keyStore";
    public static final String javax_net_ssl_keyStorePass="javax.net.ssl.keyStorePassword";
    
    public static final String SYSTEM_PROPERTY_MQAGENTPROFILE="com.wily.mqpp.mqagentProfile";
    
    public static final String COR_ID_FOR_SOAP_INVOCATION = "CorIDForSOAPInvocation";
    /**
     * The start marker leaves off the closing bracket, so it matches both
     * "<CorIDForSOAPInvocation>" and a tag with attributes; the end marker is the full
     * "</CorIDForSOAPInvocation>".
     */
    public static final String SOAP_COR_ID_XML_STARTSTRING = "<"+COR_ID_FOR_SOAP_INVOCATION;
    public static final String SOAP_COR_ID_XML_ENDSTRING = "</"+COR_ID_FOR_SOAP_INVOCATION+">";
 
    public static final String  PROPERTY_MQHEADER_INSERTION_ENABLED= "mq.headerinsertion.enabled";
    public static final String  PROPERTY_MQHEADER_READ_ENABLED="mq.headerread.enabled";
    	
   	/**
   	 * Both strings are "Queues|Dynamic Queues", which equals the destination type "Queues" and the
   	 * queue name "Dynamic Queues" reported by CAMQTopic, joined with PIPE.
   	 */
   	public static final String  DYNAMIC_QUEUES = "Queues|Dynamic Queues";
	public static final String  DYNAMIC_TOPICS = "Queues|Dynamic Queues";
	public static final String  DISTRIBUTION_LIST = "DistributionList";
	/**
	 * 16384 is 2^14, a single bit, so it can be OR-ed into an options value without touching other
	 * bits.
	 */
	public static final Integer  MQGMO_CONVERT_OPTIONS_VALUE = 16384;
	public static final Integer  MQ_DEFAULT_CCSID_VALUE = 819;
	
	
	public static final String OPTIONS = "options";
	
	// Property to resetcodepage of mqmd received at consumer destination 
	public static final String MQ_RESET_CHARACTER_SET_ON_MESSAGE= "introscope.agent.mq.resetcodepage.enabled";
    /**
     * Resetting the code page on received messages is off unless the key above is set.
     */
    public static final boolean MQ_RESET_CHARACTER_SET_ON_MESSAGE_PROPERTY_DEFAULT_VAL = false; 

     static{
    	 // Runs once while the class initialises, before any static member is read through it; the
    	 // map is shared, so a later put from elsewhere changes the table for every reader.
    	 cipherMap.put("NULL_MD5", "SSL_RSA_WITH_NULL_MD5");
    	 cipherMap.put("NULL_SHA", "SSL_RSA_WITH_NULL_SHA");
    	 cipherMap.put("RC4_MD5_EXPORT", "SSL_RSA_EXPORT_WITH_RC4_40_MD5");
    	 cipherMap.put("RC4_MD5_US", "SSL_RSA_WITH_RC4_128_MD5");
    	 cipherMap.put("RC4_SHA_US", "SSL_RSA_WITH_RC4_128_SHA");
    	 cipherMap.put("RC2_MD5_EXPORT", "SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5");
    	 cipherMap.put("DES_SHA_EXPORT", "SSL_RSA_WITH_DES_CBC_SHA");
    	 cipherMap.put("RC4_56_SHA_EXPORT1024", "SSL_RSA_EXPORT1024_WITH_RC4_56_SHA");
    	 cipherMap.put("DES_SHA_EXPORT1024", "SSL_RSA_EXPORT1024_WITH_DES_CBC_SHA");
    	 cipherMap.put("TRIPLE_DES_SHA_US", "SSL_RSA_WITH_3DES_EDE_CBC_SHA");
    	 cipherMap.put("TLS_RSA_WITH_AES_128_CBC_SHA", "SSL_RSA_WITH_AES_128_CBC_SHA");
    	 cipherMap.put("TLS_RSA_WITH_AES_256_CBC_SHA", "SSL_RSA_WITH_AES_256_CBC_SHA");
    	 cipherMap.put("TLS_RSA_WITH_DES_CBC_SHA", "SSL_RSA_WITH_DES_CBC_SHA");
    	 cipherMap.put("TLS_RSA_WITH_3DES_EDE_CBC_SHA", "SSL_RSA_WITH_3DES_EDE_CBC_SHA");
    	 cipherMap.put("FIPS_WITH_DES_CBC_SHA", "SSL_RSA_FIPS_WITH_DES_CBC_SHA");
    	 cipherMap.put("FIPS_WITH_3DES_EDE_CBC_SHA", "SSL_RSA_FIPS_WITH_3DES_EDE_CBC_SHA");
    	 // Keys ending in SHA256 do not always map to values ending in SHA256. For example,
    	 // ECDHE_ECDSA_3DES_EDE_CBC_SHA256 gives SSL_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA, so names
    	 // must be translated through the map rather than by rewriting the string.
    	 cipherMap.put("ECDHE_ECDSA_3DES_EDE_CBC_SHA256", "SSL_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA");
    	 cipherMap.put("ECDHE_ECDSA_AES_128_CBC_SHA256", "SSL_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256");
    	 cipherMap.put("ECDHE_ECDSA_AES_128_GCM_SHA256", "SSL_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
    	 cipherMap.put("ECDHE_ECDSA_AES_256_CBC_SHA384", "SSL_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384");
    	 cipherMap.put("ECDHE_ECDSA_AES_256_GCM_SHA384", "SSL_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
    	 cipherMap.put("ECDHE_ECDSA_NULL_SHA256", "SSL_ECDHE_ECDSA_WITH_NULL_SHA");
    	 cipherMap.put("ECDHE_ECDSA_RC4_128_SHA256", "SSL_ECDHE_ECDSA_WITH_RC4_128_SHA");
    	 cipherMap.put("ECDHE_RSA_3DES_EDE_CBC_SHA256", "SSL_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA");
    	 cipherMap.put("ECDHE_RSA_AES_128_CBC_SHA256", "SSL_ECDHE_RSA_WITH_AES_128_CBC_SHA256");
    	 cipherMap.put("ECDHE_RSA_AES_128_GCM_SHA256", "SSL_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
    	 cipherMap.put("ECDHE_RSA_AES_256_CBC_SHA384", "SSL_ECDHE_RSA_WITH_AES_256_CBC_SHA384");
    	 cipherMap.put("ECDHE_RSA_AES_256_GCM_SHA384", "SSL_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
    	 cipherMap.put("ECDHE_RSA_NULL_SHA256", "SSL_ECDHE_RSA_WITH_NULL_SHA");
    	 cipherMap.put("ECDHE_RSA_RC4_128_SHA256", "SSL_ECDHE_RSA_WITH_RC4_128_SHA");
    	 cipherMap.put("TLS_RSA_WITH_AES_128_CBC_SHA256", "SSL_RSA_WITH_AES_128_CBC_SHA256");
    	 cipherMap.put("TLS_RSA_WITH_AES_128_GCM_SHA256", "SSL_RSA_WITH_AES_128_GCM_SHA256");
    	 cipherMap.put("TLS_RSA_WITH_AES_256_CBC_SHA256", "SSL_RSA_WITH_AES_256_CBC_SHA256");
    	 cipherMap.put("TLS_RSA_WITH_AES_256_GCM_SHA384", "SSL_RSA_WITH_AES_256_GCM_SHA384");
    	 cipherMap.put("TLS_RSA_WITH_NULL_SHA256", "SSL_RSA_WITH_NULL_SHA256");
    	 cipherMap.put("TLS_RSA_WITH_RC4_128_SHA256", "SSL_RSA_WITH_RC4_128_SHA");
     }
}
