// Stand-in for the NCRConfigData provider (INCRCDProtocol, notes.md section 7): a tree of keys holding typed
// properties (bool, char, int, string), read from stubs/target/configdata.txt when that copy exists, else from the
// shipped stubs/configdata.txt, and flushed to the copy. It tells the key change listeners registered on a key of
// every change to it, made by a client or typed: "configdata set <path> <name> <type> <value>",
// "configdata show <path>".
package stubs.configdata;

import com.norsarel.retail.config.INCRConfigDataConst;
import com.norsarel.retail.service.ANCRSDSimpleProvider;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDProviderInfo;
import com.norsarel.retail.util.NCRByteBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.Console;

public final class ConfigDataProvider extends ANCRSDSimpleProvider implements INCRConfigDataConst
{
    static final File SHIPPED = new File("stubs/configdata.txt");
    static final File COPY = new File("stubs/target/configdata.txt");
    // Index = PROP_TYPE_*
    static final List<String> TYPES = Arrays.asList("none", "bool", "char", "int", "string");

    private static final class Listener
    {
        final NCRSDAddress partner;
        final int hListener;
        final String path;

        Listener(NCRSDAddress partner, int hListener, String path)
        {
            this.partner = partner;
            this.hListener = hListener;
            this.path = path;
        }
    }

    private final NCRSDProviderInfo info = new NCRSDProviderInfo("NCRConfigData", 0, 1, "", "");
    // Key path ("Diagnostics", "JavaPOSProfiles/Scanner") -> its properties: Boolean, Character, Integer or String
    private final TreeMap<String, TreeMap<String, Object>> keys = new TreeMap<String, TreeMap<String, Object>>();
    // Open key handle -> key path
    private final Map<Integer, String> handles = new HashMap<Integer, String>();
    private final List<Listener> listeners = new ArrayList<Listener>();
    private int nextHandle = 1;

    public static void start() throws Exception
    {
        final ConfigDataProvider provider = new ConfigDataProvider();
        File file = COPY.exists() ? COPY : SHIPPED;
        provider.load(file);
        provider.initialize();
        Console.register("configdata", new Console.Handler()
        {
            public void command(String[] words) throws Exception
            {
                provider.command(words);
            }
        });
        Console.show("configdata: NCRConfigData online, " + provider.keys.size() + " keys from " + file);
    }

    protected NCRSDProviderInfo getProviderInfo()
    {
        return info;
    }

    protected int getSpecialSupportFlags()
    {
        return 0;
    }

    public synchronized void messageReceived(NCRSDAddress partner, NCRSDAddress myAddress, NCRByteBuffer message,
            int nProxyRequestID, int nProviderResponseID)
    {
        try
        {
            int[] pos = { 0 };
            short id = message.getShortInteger(pos);
            NCRByteBuffer reply = sd.getMessageBuffer(64);
            if (id == 0x400)
            {
                // version handshake: answer with this side's protocol version 1.1
                reply.addShortInteger(id);
                reply.addByte((byte) 1);
                reply.addByte((byte) 1);
                transmitMessage(myAddr, partner, reply);
                return;
            }
            // Every request but open key names the key by a handle
            int hKey = id == 0x401 ? 0 : message.getInteger(pos);
            String path = id == 0x401 ? message.getString(pos) : handles.get(hKey);
            int status = path == null ? STATUS_BAD_KEY_HANDLE
                    : keys.containsKey(path) ? STATUS_SUCCESS : STATUS_KEY_NOT_FOUND;
            String name = (id >= 0x403 && id <= 0x406) || id == 0x420 || id == 0x423 ? message.getString(pos) : null;
            String sub = path + "/" + name;
            switch (id)
            {
                case 0x401: // open key
                case 0x403: // create subkey
                case 0x406: // open subkey
                    if (status == STATUS_SUCCESS && id != 0x401)
                    {
                        if (id == 0x403 && !keys.containsKey(sub))
                        {
                            addKey(sub);
                            notifyListeners(path, 0x4C0, name, null);
                        }
                        path = sub;
                        status = keys.containsKey(path) ? STATUS_SUCCESS : STATUS_KEY_NOT_FOUND;
                    }
                    reply.addShortInteger((short) 0x482);
                    reply.addInteger(status);
                    reply.addInteger(status == STATUS_SUCCESS ? nextHandle : 0);
                    if (status == STATUS_SUCCESS)
                        handles.put(nextHandle++, path);
                    break;
                case 0x405: // is subkey present
                case 0x423: // is property present
                    reply.addShortInteger((short) 0x481);
                    reply.addBoolean(status == STATUS_SUCCESS
                            && (id == 0x405 ? keys.containsKey(sub) : keys.get(path).containsKey(name)));
                    break;
                case 0x407: // iterate subkeys
                case 0x424: // iterate properties
                    List<String> names = new ArrayList<String>();
                    if (status == STATUS_SUCCESS && id == 0x424)
                        names.addAll(keys.get(path).keySet());
                    else if (status == STATUS_SUCCESS)
                        for (String key : keys.keySet())
                            if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0)
                                names.add(key.substring(path.length() + 1));
                    reply.addShortInteger((short) 0x484);
                    reply.addInteger(status);
                    reply.addInteger(names.size());
                    for (String each : names)
                        reply.addString(each);
                    break;
                case 0x421: // get properties
                    List<String> asked = new ArrayList<String>();
                    for (int n = message.getInteger(pos); n > 0; n--)
                    {
                        asked.add(message.getString(pos));
                        if (status == STATUS_SUCCESS && !keys.get(path).containsKey(asked.get(asked.size() - 1)))
                            status = STATUS_PROPERTY_NOT_FOUND;
                    }
                    reply.addShortInteger((short) 0x483);
                    reply.addInteger(status);
                    reply.addInteger(asked.size());
                    for (int i = 0; status == STATUS_SUCCESS && i < asked.size(); i++)
                        addProperty(reply, asked.get(i), keys.get(path).get(asked.get(i)));
                    break;
                default:
                    if (status == STATUS_SUCCESS || (id == 0x402 && path != null))
                        status = change(id, partner, hKey, path, name, message, pos);
                    reply.addShortInteger((short) 0x480);
                    reply.addInteger(status);
            }
            respondToMessage(myAddr, partner, reply, nProxyRequestID);
        }
        catch (Exception e)
        {
            Console.show("configdata: request failed: " + e);
        }
    }

    // The requests answered by a status alone, on a handle that names an existing key (or any handle for close)
    private int change(short id, NCRSDAddress partner, int hKey, String path, String name, NCRByteBuffer message, int[] pos)
            throws Exception
    {
        switch (id)
        {
            case 0x402: // close key
                handles.remove(hKey);
                return STATUS_SUCCESS;
            case 0x404: // delete subkey, and the keys below it
                final String sub = path + "/" + name;
                if (!keys.containsKey(sub))
                    return STATUS_KEY_NOT_FOUND;
                keys.keySet().removeIf(key -> key.equals(sub) || key.startsWith(sub + "/"));
                notifyListeners(path, 0x4C1, name, null);
                return STATUS_SUCCESS;
            case 0x420: // delete property
                if (keys.get(path).remove(name) == null)
                    return STATUS_PROPERTY_NOT_FOUND;
                notifyListeners(path, 0x4C3, name, null);
                return STATUS_SUCCESS;
            case 0x422: // set properties: count, then name, type and value each
                for (int n = message.getInteger(pos); n > 0; n--)
                    set(path, message.getString(pos), readValue(message, pos));
                return STATUS_SUCCESS;
            case 0x440: // add key change listener
                listeners.add(new Listener(new NCRSDAddress(partner), message.getInteger(pos), path));
                return STATUS_SUCCESS;
            case 0x441: // remove key change listener
                int hListener = message.getInteger(pos);
                return listeners.removeIf(l -> l.partner.equals(partner) && l.hListener == hListener && l.path.equals(path))
                        ? STATUS_SUCCESS : STATUS_LISTENER_NOT_REGISTERED;
            case 0x460: // flush modifications
                flush();
                return STATUS_SUCCESS;
        }
        return STATUS_NOT_SUPPORTED;
    }

    // A partner gone: its listeners go with it
    public void connectionLost(NCRSDAddress addr)
    {
        super.connectionLost(addr);
        synchronized (this)
        {
            listeners.removeIf(l -> l.partner.equals(addr));
        }
    }

    synchronized void command(String[] words) throws Exception
    {
        if (words[0].equals("set") && words.length >= 5)
        {
            if (!keys.containsKey(words[1]))
                throw new IllegalArgumentException("no key " + words[1]);
            set(words[1], words[2], parse(words[3], String.join(" ", Arrays.copyOfRange(words, 4, words.length))));
            flush();
        }
        else if (words[0].equals("show") && words.length == 2 && keys.containsKey(words[1]))
            Console.show("configdata: [" + words[1] + "] " + keys.get(words[1]));
        else
            Console.show("configdata: set <path> <name> <bool|char|int|string> <value> | show <path>");
    }

    private void set(String path, String name, Object value)
    {
        Object old = keys.get(path).put(name, value);
        Console.show("configdata: [" + path + "] " + name + " = " + value);
        notifyListeners(path, old == null ? 0x4C2 : 0x4C4, name, value);
    }

    // Tells the listeners on path: subkey created/deleted and property deleted carry the name, the others the property
    private void notifyListeners(String path, int nMsgID, String name, Object value)
    {
        for (Listener listener : listeners)
        {
            if (!listener.path.equals(path))
                continue;
            try
            {
                NCRByteBuffer msg = sd.getMessageBuffer(64);
                msg.addShortInteger((short) nMsgID);
                msg.addInteger(listener.hListener);
                msg.addString(info.getService());
                msg.addString(path);
                if (value == null)
                    msg.addString(name);
                else
                    addProperty(msg, name, value);
                transmitMessage(myAddr, listener.partner, msg);
            }
            catch (Exception e)
            {
                Console.show("configdata: notifying a listener failed: " + e);
            }
        }
    }

    private static int typeOf(Object value)
    {
        return value instanceof Boolean ? PROP_TYPE_BOOLEAN : value instanceof Character ? PROP_TYPE_CHARACTER
                : value instanceof Integer ? PROP_TYPE_INTEGER : PROP_TYPE_STRING;
    }

    private static void addProperty(NCRByteBuffer buf, String name, Object value)
    {
        buf.addString(name);
        buf.addInteger(typeOf(value));
        if (value instanceof Boolean)
            buf.addBoolean((Boolean) value);
        else if (value instanceof Character)
            buf.addShortInteger((short) ((Character) value).charValue());
        else if (value instanceof Integer)
            buf.addInteger((Integer) value);
        else
            buf.addString((String) value);
    }

    private static Object readValue(NCRByteBuffer buf, int[] pos) throws Exception
    {
        switch (buf.getInteger(pos))
        {
            case PROP_TYPE_BOOLEAN:
                return buf.getBoolean(pos);
            case PROP_TYPE_CHARACTER:
                return (char) buf.getShortInteger(pos);
            case PROP_TYPE_INTEGER:
                return buf.getInteger(pos);
            case PROP_TYPE_STRING:
                return buf.getString(pos);
        }
        throw new IllegalArgumentException("unknown property type");
    }

    // A value from its type's name and text, as in the data file and the set command
    private static Object parse(String type, String text)
    {
        switch (TYPES.indexOf(type))
        {
            case PROP_TYPE_BOOLEAN:
                return Boolean.valueOf(text);
            case PROP_TYPE_CHARACTER:
                return text.charAt(0);
            case PROP_TYPE_INTEGER:
                return Integer.valueOf(text);
            case PROP_TYPE_STRING:
                return text;
        }
        throw new IllegalArgumentException("type is bool, char, int or string, not " + type);
    }

    // Adds the key and any missing key above it
    private TreeMap<String, Object> addKey(String path)
    {
        if (path.lastIndexOf('/') > 0)
            addKey(path.substring(0, path.lastIndexOf('/')));
        if (!keys.containsKey(path))
            keys.put(path, new TreeMap<String, Object>());
        return keys.get(path);
    }

    // Lines "[key path]", then "name = type value"; others are comments
    private void load(File file) throws IOException
    {
        TreeMap<String, Object> properties = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            int eq = line.indexOf(" = ");
            if (line.startsWith("[") && line.endsWith("]"))
                properties = addKey(line.substring(1, line.length() - 1));
            else if (eq > 0 && properties != null)
            {
                String[] typeValue = line.substring(eq + 3).split(" ", 2);
                properties.put(line.substring(0, eq), parse(typeValue[0], typeValue.length > 1 ? typeValue[1] : ""));
            }
        }
    }

    private void flush() throws IOException
    {
        StringBuilder out = new StringBuilder("# Stand-in config data, flushed: see stubs/configdata.txt\n");
        for (Map.Entry<String, TreeMap<String, Object>> key : keys.entrySet())
        {
            out.append('[').append(key.getKey()).append("]\n");
            for (Map.Entry<String, Object> property : key.getValue().entrySet())
                out.append(property.getKey()).append(" = ").append(TYPES.get(typeOf(property.getValue()))).append(' ')
                        .append(property.getValue()).append('\n');
        }
        COPY.getParentFile().mkdirs();
        Files.write(COPY.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        Console.show("configdata: flushed to " + COPY);
    }
}
