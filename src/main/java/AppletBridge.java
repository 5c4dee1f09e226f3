/*
 * Relays recorder events to a web page or to another applet on a background thread. Each event
 * method puts a key and an argument array into the pending table. In callback mode 2 the key is a
 * Method that the constructor found by name on a target applet. Otherwise the key is a name that
 * run builds into a script string for the browser window. The run loop drains the table each
 * round, or sleeps 200 ms when it is empty. Because the table is keyed, a newer event with the
 * same key replaces one not yet sent.
 */
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

class AppletBridge extends Thread
{
	/**
	 * Maps a Method or a name to its argument array. Hashtable is synchronized, so event threads
	 * can put entries while run removes them.
	 */
	private Hashtable pending;
	private JSObject window;
	/**
	 * Applet found by name in mode 2. Queued Method entries are invoked on it, and a non-null
	 * value is what isInterfaceAlive reports.
	 */
	private Object appletTarget;
	/**
	 * Applet that receives level values when AudioConfig.levelToHost is set. It stays null if the
	 * applet context has no such applet.
	 */
	private Object appletHost;
	/**
	 * Each Method field stays null unless the constructor finds a public method with the matching
	 * name. A null method makes its event method drop the event in mode 2.
	 */
	private Method statusMethod;
	private Method reportMethod;
	private Method timerMethod;
	private Method nameMethod;
	private Method filenameMethod;
	private Method openMethod;
	private Method recordMethod;
	private Method recordLevelMethod;
	private Method levelMethod;
	/**
	 * Last timecode queued, so that setTimer_RP can skip repeats.
	 */
	private String timerText;
	/**
	 * Checked only between rounds, so clearing it ends the loop after the current drain or sleep.
	 */
	boolean running = true;
	/**
	 * True while run drains the table. waitAndPut holds its entry back while this is set.
	 */
	private boolean busy;

	public void run()
	{
		while(running)
		{
			if (pending.size() != 0)
			{
				busy = true;
				// take each entry of a copy's keys, so that what is put meanwhile stays for the next round
				for (Enumeration e = ((Hashtable)pending.clone()).keys(); e.hasMoreElements();)
				{
					Object obj = e.nextElement();
					// Removing by key returns the newest arguments stored for that key, including
					// ones put after the copy was taken.
					Object value = pending.remove(obj);

					if (AudioConfig.callbackMode == 2)
					{
					    Method m = (Method)obj;
					    Object args[] = (Object[])value;
					    try
					    {
						    if (AudioConfig.levelToHost)
							if (m.getName().equals(decodeString("")))
							    m.invoke(appletHost, args); // invoke callback with host applet as target
							else
							    m.invoke(appletTarget, args); // invoke callback with destination applet as target
						    else
							m.invoke(appletTarget, args); // invoke callback with destination applet as target
					    }
					    catch(Exception x)
					    {
						System.out.println(decodeString("") +
						    m.toString() + decodeString("") + x);
					    }
					}
					else
					{
					    if(obj.getClass().toString().equals(decodeString("")))
					    {
						// The key is cast to a Method and invoked on the host only when
						// levelToHost is set and the host was found. An invoke failure is printed
						// and the entry is dropped.
						if (AudioConfig.levelToHost)
						{
						    Method m = (Method)obj;
						    Object args[] = (Object[])value;
						    
						    // invoke callback
						    if (appletHost != null)
							try
							{
							    m.invoke(appletHost, args);
							}
							catch(Exception x)
							{
							    System.out.println(decodeString(""));
							}
						}
					    }
					    else
					    {
						// The name and each argument, passed through escapeScript, are joined into
						// one script string, so quotes or line breaks in an argument do not end
						// the string early.
						String name = (String)obj;
						String args[] = (String[])value;

						String script = name + "";

						for(int j = 0; j < args.length; j++)
						{
						    if(j != 0)
							script = script + "";
						    script = script + "" + escapeScript(args[j]) + "";
						}

						script = script + decodeString("");

						try
						{
						    // One name is evaluated on its own ScriptEvalThread, so this loop does
						    // not wait for it. All other names are evaluated here in turn.
						    if (name.equalsIgnoreCase(decodeString("")))
						    {
							ScriptEvalThread evalThread = new ScriptEvalThread(this, script);
							evalThread.start();
						    }
						    else
						    {
							window.eval(script);
						    }
						}
						catch(Exception x1)
						{
						    System.out.println(decodeString("") + x1);
						    busy = false;
						}
					    }
					}

				}

 				busy = false;
			}
			else
			{
				// put thread to sleep for 200ms
				try
				{
				Thread.sleep(200);
				}
				catch(InterruptedException x) {
				}
			}
		}
	}

	/**
	 * Looks up the host applet when levelToHost is set. In mode 2 it then finds the target applet
	 * and its callbacks, and starts without a script window. Otherwise it takes the applet's
	 * JSObject window and starts. A failed lookup leaves the field null and is only printed.
	 */
	public AppletBridge(RPApplet applet)
	{
		pending = new Hashtable();
		timerText = new String();

		if (AudioConfig.levelToHost)
		{
			appletHost = applet.getAppletContext().getApplet(decodeString(""));

			if (appletHost != null)
				try
				{
				// getMethods lists public methods, inherited ones included. The first method with
				// the level name is kept.
				Method m[] = appletHost.getClass().getMethods();
				for (int i = 0; i < m.length; i++)
				{
				    if(!m[i].getName().equals(decodeString("")))
				    {
				    }
				    else
				    {
				    	levelMethod = m[i];
				    	break;
				    }
				}
				}
				catch (Exception x)
				{
				System.out.println( decodeString("") + x );
				}
		}

		// setup callback capabilities
		if (AudioConfig.callbackMode == 2)
		{
			appletTarget = applet.getAppletContext().getApplet(decodeString(""));

			if (appletTarget != null)
			{
			    try
			    {
				// try to find interface
				Method m[] = appletTarget.getClass().getMethods();
				// No break here, so if several methods share a name, the last one listed wins.
				for (int i = 0; i < m.length; i++)
				{
				    if(m[i].getName().equals(decodeString("")))
				    {
					statusMethod = m[i];
				    }
				    else if(m[i].getName().equals(decodeString("")))
				    {
					reportMethod = m[i];
				    }
				    else if(m[i].getName().equals(decodeString("")))
				    {
					recordLevelMethod = m[i];
				    }
				    else if(m[i].getName().equals(decodeString("")))
				    {
					timerMethod = m[i];
				    }
				    else if(m[i].getName().equals(decodeString("")))
				    {
					nameMethod = m[i];
				    }
				    else if(m[i].getName().equals(decodeString("")))
				    {
					filenameMethod = m[i];
					
				    }
				    else if(m[i].getName().equals(decodeString("")))
				    {
					openMethod = m[i];
					
				    }
				    else if(m[i].getName().equals(decodeString("")))
				    {
				    	recordMethod = m[i];
				    }
				}
			    }
			    catch(Exception x)
			    {
				System.out.println(decodeString("") + x);
			    }
                        }

			// callbacks go through the target applet, no script window is needed
			start();
			return;
                }

		try
		{
			// If this fails, window stays null and later evals in run throw. run catches and
			// prints those errors.
			window = JSObject.getWindow(applet);
		}
		catch(JSException ex)
		{
			System.out.println(decodeString(""));
			ex.printStackTrace();
		}

		start();
	}

	/**
	 * Only status events go through waitAndPut; the others put directly. Mode 2 passes the index
	 * first, while scripts get the message first.
	 */
	public void setStatus_RP(int index, String message)
	{
	   if (AudioConfig.callbackMode == 2)
	   {
		if (statusMethod != null)
		{
		    String args[] = { "" + index, message };
		    waitAndPut(statusMethod, args);
		}
	   }
	   else
	   { 
            String args[] = { message, "" + index};
	    waitAndPut(decodeString(""), args);
	   }
	}

	public void report_RP(int index, String message)
	{
	   if (AudioConfig.callbackMode == 2)
	   {
		if (reportMethod != null)
		{
		    String args[] = { "" + index, message };
		    pending.put(reportMethod, args);
		}
	   }
	   else
	   {
            String args[] = { message, "" + index };
	    pending.put(decodeString(""), args);
	   }
	}

	public void setTimer_RP(String timecode)
	{
		// An unchanged timecode is dropped, so each value is queued once until it changes. A null
		// timecode throws here.
		if (!timecode.equals(timerText))
		{
			timerText = timecode;
			if (AudioConfig.callbackMode == 2)
			{
			    if (timerMethod != null)
			    {
				String args[] = { timecode };
				pending.put(timerMethod, args);
			    }
			}
			else
			{
			    String args[] = { timecode };
			    pending.put(decodeString(""), args);
			}
		}
	}

	public void confirmRecord(int code, String filename)
	{
	   if (AudioConfig.callbackMode == 2)
	   {
		if (recordMethod != null)
		{
		    String args[] = { "" + code, filename };
		    pending.put(recordMethod, args);
		}
	   }
	   else
	   {
            String args[] = { filename, "" + code };
	    pending.put(decodeString(""), args);
	   }
	}

	public void confirmOpen(int code, String filename)
	{
	   if (AudioConfig.callbackMode == 2)
	   {
		if (openMethod != null)
		{
		    String args[] = { "" + code, filename };
		    pending.put(openMethod, args);
		}
	   }
	   else
	   {
            String args[] = { filename, "" + code };
	    pending.put(decodeString(""), args);
	   }
	}

	public void setFilename( String filename )
	{
		if (AudioConfig.callbackMode == 2)
		{
		    if (filenameMethod != null)
		    {
			String args[] = { filename };
			pending.put(filenameMethod, args);
		    }
		}
		else
		{
		    String args[] = { filename };
	            pending.put(decodeString(""), args);
		}
	}

	public void addName( String filename )
	{
		if (AudioConfig.callbackMode == 2)
		{
		    if (nameMethod != null)
		    {
			String args[] = { filename };
			pending.put(nameMethod, args);
		    }
		}
		else
		{
		    String args[] = { filename };
	            pending.put(decodeString(""), args);
		}
	}

	/**
	 * Queues the level as a string for the target or the page. When levelToHost is set and the
	 * host method was found, it also queues the level as an Integer for the host.
	 */
	public void setRecordLevel( int level )
	{
		if (AudioConfig.callbackMode == 2)
		{
		    if (recordLevelMethod != null)
		    {
			Object args[] = { "" + level };
			pending.put(recordLevelMethod, args);
		    }
		}
		else
		{
		    String args[] = { ( "" + level ) };
		    pending.put(decodeString(""), args);
		}

		if (AudioConfig.levelToHost)
		{
		    if (levelMethod != null)
		    {
			Object args[] = { new Integer( level ) };
			pending.put(levelMethod, args);
		    }
		}
	}

	/**
	 * True exactly when the mode 2 target applet was found. It does not check whether any callback
	 * method exists.
	 */
	public boolean isInterfaceAlive()
	{
		// try to see if implementing interface object is there
		if(appletTarget != null)
			return true;
		else
			return false;
	}

	/**
	 * Puts the entry as soon as busy is seen false. The first check has no delay, and each later
	 * check follows a 170 ms sleep while run is draining.
	 */
	private void waitAndPut(Object key, Object args)
	{
		int i = 0;
		while(true)
		{
			if(i != 0)
				try
				{
				Thread.sleep(170L);
				}
				catch(InterruptedException x) {
				}
			if(busy)
				i++;
			else
				pending.put(key, args);
			// done once the run loop is no longer busy
			if(!busy)
				break;
		}

	}

	/**
	 * Lets ScriptEvalThread reach the private window field.
	 */
	static JSObject getWindow(AppletBridge bridge) 
	{ 
		return bridge.window; 
	}

	private static String escapeScript(String value)
	{
		if (value == null)
			return value;

		StringBuffer sb = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default:
					if (c < 0x20)
					{
						String hex = Integer.toHexString(c);
						sb.append("\\u");
						// Left-pads the hex digits to four. For example, 0x1b gives "1b", which is
						// written as 001b.
						for (int k = hex.length(); k < 4; k++)
							sb.append('0');
						sb.append(hex);
					}
					else
					{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * XORs each character with one of five values chosen by its position mod 5, so positions 0, 5,
	 * 10 and so on share one value. Applying it twice returns the input.
	 */
	private static String decodeString(String arg)
{
    // convert to char array
    char theChar[] = arg.toCharArray();
    int length = theChar.length;
    int j = 0;

    while (j < length)
    {
	// decrypt string
	theChar[j] ^=
		(j % 5 == 0) ? 38 :
		(j % 5 == 1) ? 93 :
		(j % 5 == 2) ? 89 :
		(j % 5 == 3) ? 66 : 103;
	j++;
    }

    return new String(theChar);
}

}
