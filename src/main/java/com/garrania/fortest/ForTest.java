/*
 * Decides whether this device logs in through the test environment. The test config is an XML
 * document such as
 *   <config><url>http://host/token</url><imei>860000000000001</imei></config>
 * naming the test token-service URL and the IMEIs of the test devices.
 */
package com.garrania.fortest;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ForTest
{
    public static ForTest forTest;

    private String url = "";
    private boolean testValid = false;

    /** The production state: no test URL, not a test device. */
    public void setDefault()
    {
        url = "";
        testValid = false;
    }

    /** Reads the fetched config; an empty or unreadable response leaves the defaults. */
    public void setConfig(String response, String imei)
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(response)));
            NodeList imeis = doc.getElementsByTagName("imei");
            for (int i = 0; i < imeis.getLength(); i++)
            {
                if (imeis.item(i).getTextContent().trim().equals(imei))
                {
                    testValid = true;
                }
            }
            url = doc.getElementsByTagName("url").item(0).getTextContent().trim();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isTestValid()
    {
        return testValid;
    }

    public boolean urlIsValid()
    {
        return isTestValid() && url.length() > 0;
    }

    public String getURL()
    {
        return url;
    }
}
