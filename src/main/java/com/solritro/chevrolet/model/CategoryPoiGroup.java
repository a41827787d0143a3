/*
 * Loads a two-level category tree from the raw search_category plist resource into two parallel
 * lists used as group and child data. init reads the whole resource as UTF-8 text and parses it.
 * For each string in the root dictionary's "list" array, it adds a group map keyed "g" and calls
 * parse, which looks up the array stored under that same string to fill the group's "drawable"
 * entry and a list of child maps keyed "c". Index i in the groups list always pairs with index i
 * in the childs list. getInstance builds and initialises one shared instance.
 */
package com.solritro.chevrolet.model;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.xml.plist.PListXMLHandler;
import com.solritro.chevrolet.utils.xml.plist.PListXMLParser;
import com.solritro.chevrolet.utils.xml.plist.domain.Array;
import com.solritro.chevrolet.utils.xml.plist.domain.Dict;
import com.solritro.chevrolet.utils.xml.plist.domain.PListObject;
import com.solritro.chevrolet.utils.xml.plist.domain.PListObjectType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategoryPoiGroup {

	/**
	 * volatile, so the double-checked locking in getInstance publishes a fully initialised object.
	 * The field is assigned only after init has returned.
	 */
	private volatile static CategoryPoiGroup sharedGroup = null;
	
	
	private List<Map<String, String>> groups;
	private List<List<Map<String, String>>> childs;
	
	private PListObject allCategory;
	
	public static CategoryPoiGroup getInstance() {
		if (sharedGroup == null) {		
			synchronized (CategoryPoiGroup.class) {
				if (sharedGroup == null) {
					CategoryPoiGroup group = new CategoryPoiGroup();
					group.init();
					sharedGroup = group;
				} 
			}
		}
		return sharedGroup;
	}
	
	public CategoryPoiGroup() {
		groups = new ArrayList<Map<String,String>>();
		childs = new ArrayList<List<Map<String,String>>>();
		allCategory = null;
	}
	
	/**
	 * If parsing throws IllegalStateException or IOException, both lists stay empty and
	 * allCategory stays null. Calling init a second time appends every group again rather than
	 * replacing the lists.
	 */
	public void init()
	{
		try {
			PListXMLHandler handler = new PListXMLHandler();
			PListXMLParser parse = new PListXMLParser();
			parse.setHandler(handler);
			InputStream is = NaviAsstApp.app.getResources().openRawResource(R.raw.search_category);  
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}

			String plistXml = writer.toString();
			parse.parse(plistXml);
			
			allCategory = handler.getPlist().getRootElement();
			
		}catch(IllegalStateException e)
		{
			e.printStackTrace();
			return;
		}catch(IOException e)
		{
			e.printStackTrace();
			return;
		}
		
		 
		// Only a dictionary root is read; any other root type leaves both lists empty.
		if(allCategory.getType() == PListObjectType.DICT)
		{
			Dict dict = (Dict)allCategory;
			Iterator<PListObject> it = dict.getConfigurationArray("list").iterator();
			while(it.hasNext()){
			PListObject item = it.next();
			// Non-string entries in "list" are skipped, so they add neither a group nor a child
			// list.
			if(item.getType() == PListObjectType.STRING){
				Map<String, String> group = new HashMap<String, String>();
				String item_string = ((com.solritro.chevrolet.utils.xml.plist.domain.String)item).getValue();
				
				group.put("g", item_string);
				getPoiGroups().add(group);
				
				List<Map<String, String>> child = new ArrayList<Map<String,String>>();
				// A child list is added for every group, even an empty one when the title has no
				// array of its own, which keeps the two lists index-aligned.
				parse(dict, group, child, item_string);
				getPoiChilds().add(child);
			}
			}
		}
	}
	
	/**
	 * Fills group and child from the array that rootDict holds under title. A string entry sets
	 * "drawable"; an array entry contributes each of its strings as a {"c": value} map, and
	 * non-string children are dropped. For example, entries [icon, [a, b]] give the group
	 * drawable=icon and add two child maps.
	 */
	public void parse(Dict rootDict, Map<String, String> group, List<Map<String, String>> child, String title)
	{
		Array groupChild = rootDict.getConfigurationArray(title);
		if (groupChild == null){
			LOG.d("group child " +title+ " null");
			return;
		}
		Iterator<PListObject> it = groupChild.iterator();
		// only the first two entries (drawable name and child list) are read
		for(int ii=0;it.hasNext();ii++){
					PListObject item = it.next();
					if(item.getType() == PListObjectType.STRING){
						group.put("drawable", ((com.solritro.chevrolet.utils.xml.plist.domain.String)item).getValue());	
					}
					else if(item.getType() == PListObjectType.ARRAY){
						Array childs = (Array)item;
						Iterator<PListObject> itChild = childs.iterator();
						while(itChild.hasNext()){
							PListObject item_child = itChild.next();
							Map<String, String> childdata = new HashMap<String, String>();
							if(item_child.getType() == PListObjectType.STRING){
								childdata.put("c", ((com.solritro.chevrolet.utils.xml.plist.domain.String)item_child).getValue());
								child.add(childdata);
							}
						}
					}
					if(ii==1){
						break;
					}
		}
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes are seen by every user of the
	 * shared instance.
	 */
	public List<Map<String, String>> getPoiGroups() {
		return groups;
	}

	public void setPoiGroups(List<Map<String, String>> groups) {
		this.groups = groups;
	}

	public List<List<Map<String, String>>> getPoiChilds() {
		return childs;
	}

	public void setPoiChilds(List<List<Map<String, String>>> childs) {
		this.childs = childs;
	}
}
