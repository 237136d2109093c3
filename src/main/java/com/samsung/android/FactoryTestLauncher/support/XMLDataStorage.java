/*
 * Holds one process-wide parsed XML configuration document and answers lookups on it. instance()
 * lazily creates the single object, and its constructor prepares a DOM parser and an XPath
 * evaluator. parseXML loads the first readable file from a fixed fallback order. The getters then
 * query mDocument directly through DOM calls or XPath, so callers such as SecretMode check
 * wasCompletedParsing and call parseXML first.
 */
package com.samsung.android.FactoryTestLauncher.support;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class XMLDataStorage {
	public static final String CLASS_NAME = "XMLDataStorage";
	private static XMLDataStorage mInstance = null;

	private static final String DEFAULT_PATH = "/system/factory/";
	private static final String SDCARD_PATH = "/sdcard/";
	private static final String DEFAULT = "factory_ftl.xml";
	private static final String NORMAL = "factory_ftl_default.xml";
	private static final String WIFI = "factory_ftl_wifi.xml";

	private DocumentBuilder mDOMParser;
	private XPath mXPath;
	private Document mDocument;

	private boolean mWasCompletedParsing = false;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized XMLDataStorage instance() {
		if(mInstance == null)
			mInstance = new XMLDataStorage();

		return mInstance;
	}

	/**
	 * Tries factory_ftl_default.xml and then factory_ftl_wifi.xml under /sdcard/, then falls back
	 * to factory_ftl.xml under /system/factory/. Returns true whenever it ran this sequence, even
	 * if the last file also failed, and false only when a document was already loaded.
	 */
	public synchronized boolean parseXML() {
		if(!instance().wasCompletedParsing()) {
			if(!instance().parseAsset(NORMAL)) {
				FTLUtil.log_d(CLASS_NAME, "parseXML", "Normal XML file not found : " + NORMAL);
				if(!instance().parseAsset(WIFI)) {
					FTLUtil.log_d(CLASS_NAME, "parseXML", "WIFI XML file not found : " + WIFI);
					instance().parseAsset(DEFAULT);
					FTLUtil.log_i(CLASS_NAME, "parseXML", "Default XML loaded => " + DEFAULT);
				}
			}
			FTLUtil.log_d(CLASS_NAME, "parseXML", "Parsing Complete");
			return true;
		}
		return false;
	}

	private XMLDataStorage() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			factory.setIgnoringElementContentWhitespace(true);
			// files may come from shared storage, so external entities are not resolved
			factory.setExpandEntityReferences(false);
			// Failures here are only logged, so the builder is still created if the parser lacks
			// these features.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				FTLUtil.log_e(e);
			}
			mDOMParser = factory.newDocumentBuilder();
			mXPath = XPathFactory.newInstance().newXPath();
		} catch (ParserConfigurationException e) {
			FTLUtil.log_e(e);			
		}
	}

	public boolean wasCompletedParsing() {
		return mWasCompletedParsing;
	}

	/**
	 * Picks the system directory only for factory_ftl.xml and /sdcard/ for every other name. A
	 * file that cannot be opened leaves mDocument and the flag unchanged, while a parse error sets
	 * the flag to false. The stream is closed in every case.
	 */
	private boolean parseAsset(String xmlFileName) {
		InputStream is = null;
		String readFilesPath;

		if(xmlFileName.equals(DEFAULT)) {
			readFilesPath = DEFAULT_PATH + xmlFileName;
		} else {
			readFilesPath = SDCARD_PATH + xmlFileName;
		}

		try 
		{ 
			is = ReadXmlFiles(readFilesPath);
			if (is != null) {
				mDocument = mDOMParser.parse(is);
				FTLUtil.log_d(CLASS_NAME, "parseAsset", "read xml files : " + readFilesPath);
				mWasCompletedParsing = true;
			}
		}	
		catch(Exception e) {
			mWasCompletedParsing = false;
			FTLUtil.log_e(e);
		}
		finally {
			try {
				if(is != null)
					is.close();
			} 
			catch (IOException e) {
				FTLUtil.log_e(e);
			}
		}	
		return mWasCompletedParsing;
	}

	/**
	 * Returns null instead of throwing when the file cannot be opened, and parseAsset treats that
	 * as not found.
	 */
	private InputStream ReadXmlFiles(String fileName)
	{
		try {
			FileInputStream is = new FileInputStream(fileName);
			return is;
		} catch (FileNotFoundException e) {
			FTLUtil.log_e(CLASS_NAME, "ReadXmlFiles", e.getMessage());
		} catch (IOException e) {
			FTLUtil.log_e(CLASS_NAME, "ReadXmlFiles", e.getMessage());
		}
		return null;
	}

	public Element getElementById(String id) {
		return mDocument.getElementById(id);
	}

	/**
	 * Returns the first element with this name anywhere in the document, or null when there is
	 * none or the expression fails.
	 */
	public Element getElementByName(String name) {
		return (Element) xpath("//" + name, XPathConstants.NODE);
	}

	public Element getElementByAttribute(String attribute_name, String attribute_value) {
		return (Element) xpath("//*[@" + attribute_name + "=\'" + attribute_value + "\']", XPathConstants.NODE);
	}

	public Element[] getElementSetByName(String name) {
		NodeList nodes = (NodeList) xpath("//" + name, XPathConstants.NODESET);

		if(nodes != null) 
			return makeElementArray(nodes);

		return null;
	}

	/**
	 * Selects every element child of every element called parent_name; SecretMode passes
	 * SecretMode to get its code entries. Returns null only when XPath evaluation fails.
	 */
	public Element[] getChildElementSet(String parent_name) {
		NodeList nodes = (NodeList) xpath("//" + parent_name + "/*", XPathConstants.NODESET);

		if(nodes != null)
			return makeElementArray(nodes);

		return null;
	}

	public String getAttributeValueById(String id, String attribute_name) {
		Element elem = mDocument.getElementById(id);
		return elem.getAttribute(attribute_name);
	}

	public String getAttributeValueByTag(String name, String attribute_name) {
		Element elem = (Element) mDocument.getElementsByTagName(name).item(0);
		return elem.getAttribute(attribute_name);
	}

	public String getAttributeValueByAttribute(String match_attribute_name, String match_attribute_value, String get_attribute_name) {
		String attribute_value = null;
		Element elem = getElementByAttribute(match_attribute_name, match_attribute_value);

		if(elem != null)
			attribute_value = elem.getAttribute(get_attribute_name);

		return attribute_value;
	}

	/**
	 * Returns null rather than an empty array for an element with no attributes.
	 */
	public String[] getAttributeNameSet(Element elem) {
		String[] string_array = null;

		if(elem.hasAttributes()) {
			NamedNodeMap node_map = elem.getAttributes();
			string_array = new String[node_map.getLength()];
			for(int i=0; i<node_map.getLength(); i++) 
				string_array[i] = node_map.item(i).getNodeName();
		}
		return string_array;
	}

	public Document getDocument() {
		return mDocument;
	}

	/**
	 * Derives a .dat name from the document attribute of /FTL/BaseDocument by cutting at the first
	 * dot: base.xml gives base.dat and a.b.xml gives a.dat.
	 */
	private String getBaseDocument(Document document) {
		String document_dat = null;
		Element elem = (Element) xpath(document, "/FTL/BaseDocument", XPathConstants.NODE);
		if(elem != null)
			document_dat = elem.getAttribute("document");
		if(document_dat != null)
			document_dat = document_dat.substring(0,document_dat.indexOf(".")) + ".dat";
		return document_dat;
	}

	private Object xpath(String expression, QName returnType) {
		return xpath(mDocument, expression, returnType);
	}

	/**
	 * Compile and evaluation errors are printed and give null, which callers treat as no result.
	 */
	private Object xpath(Document document, String expression, QName returnType) {
		Object object = null;		
		try {
			XPathExpression xpathExpression = mXPath.compile(expression);
			object = xpathExpression.evaluate(document, returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	private Element[] makeElementArray(NodeList n) {
		Element[] elements = new Element[n.getLength()];

		for(int i=0; i<n.getLength(); i++) 
			elements[i] = (Element) n.item(i);

		return elements;
	}
}
