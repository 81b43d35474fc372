/*
 * Collects SAX parse events into a flat list of Person nodes in document order: one per start tag,
 * plus one labeled "text" for each characters call made while no element is open. startDocument
 * must run first because it creates the list. Nesting is dropped: after <a>x<b>y</b>z</a>, a gets
 * "x" and b gets "y", but "z" becomes a separate text node because the end of b cleared the
 * current node.
 */
package uni.dcloud.io.uniplugin_richalert.Info;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHelper extends DefaultHandler {

    private String tagName=null;
    private  ArrayList<Person> persons;

    public   ArrayList<Person> getPersons(){
        return  persons;
    }

    private Person person;
    @Override
    public void startDocument() throws SAXException {
        // A fresh list is made for each parse, and getPersons returns null until a document has
        // started.
        persons = new ArrayList<Person>();
    }
    @Override
    public void startElement(String uri,String localName,
                             String qName,Attributes attributes) throws SAXException {
        person = new Person();
        persons.add(person);
        person.label = localName;
        // attribute stays null for an element without attributes; keys are local names, so two
        // attributes that share one local name keep the later value.
        if(attributes!=null&&attributes.getLength()>0){

            JSONObject attributeJson=new JSONObject();
            for(int i=0;i<attributes.getLength();i++){
                String key=attributes.getLocalName(i);
                String value=attributes.getValue(i);
                attributeJson.put(key,value);
            }
            person.attribute = attributeJson;
        }

        tagName = localName;
    }


    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        String text = new String(ch, start, length);

        if(tagName!=null){
            // SAX may split one text run across several calls, so the chunks are appended in
            // order.
            if(TextUtils.isEmpty(person.content)){
                person.content = text;
            }else{
                person.content +=text;
            }
         }
        else {
            // Text outside of any open element becomes its own "text" node
            person = new Person();
            persons.add(person);
            person.label = "text";
            person.content = text;
            person = null;
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        tagName = null;
        person = null;
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }
}
