// Stand-in for the SD (Service Discovery) daemon that SD clients reach through RetailCommonJavaJni64:
// listens on 127.0.0.1 at the listenPort setting, hands each process its address, keeps the providers,
// matches criteria, connects proxies with providers and routes envelopes between processes.
package stubs.sd;

import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDConfiguration;
import com.norsarel.retail.service.NCRSDProviderCriteria;
import com.norsarel.retail.service.NCRSDProviderInfo;
import com.norsarel.retail.util.NCRByteBuffer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class SDDaemon
{
    // The SDProviderID of every address this daemon hands out; the SDID tells the processes apart
    static final int SD_PROVIDER_ID = 1;
    // Status of a CONNECT_PROVIDER that no provider matches: 7, "not connected to any partners"
    static final int STATUS_NO_PROVIDER = 7;

    private static final class Search
    {
        final SDConnection owner;
        final NCRSDAddress proxy;
        final NCRSDProviderCriteria criteria;

        Search(SDConnection owner, NCRSDAddress proxy, NCRSDProviderCriteria criteria)
        {
            this.owner = owner;
            this.proxy = proxy;
            this.criteria = criteria;
        }
    }

    private int nextSDID = 1;
    private int nextSearchID = 1;
    private final Map<Integer, SDConnection> processes = new HashMap<Integer, SDConnection>();
    private final Map<NCRSDAddress, NCRSDProviderInfo> providers = new LinkedHashMap<NCRSDAddress, NCRSDProviderInfo>();
    // Connected pairs: {proxy, provider}
    private final List<NCRSDAddress[]> links = new ArrayList<NCRSDAddress[]>();
    private final Map<Integer, Search> searches = new HashMap<Integer, Search>();
    private final Timer timer = new Timer(true);

    public static void main(String[] args) throws IOException
    {
        // The listenPort setting, the same one the SD clients read
        int port = NCRSDConfiguration.getInstance().getSDListenPort();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        log("SD daemon listening on 127.0.0.1:" + port);
        SDDaemon daemon = new SDDaemon();
        while (true)
        {
            Socket s = server.accept();
            Thread t = new Thread(new SDConnection(daemon, s), "sd-" + s.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    static void log(String line)
    {
        System.out.println(line);
        System.out.flush();
    }

    synchronized void received(SDConnection from, byte[] data)
    {
        NCRByteBuffer msg = new NCRByteBuffer(data);
        int[] pos = new int[1];
        int cmd = -1;
        try
        {
            cmd = msg.getShortInteger(pos);
            switch (cmd)
            {
                case 0:     // heartbeat: answered with 256 (any message answers it)
                    data[0] = 0;
                    data[1] = 1;
                    from.send(data, data.length);
                    break;
                case 1:
                    sdOnline(from, msg.getInteger(pos));
                    break;
                case 3:
                case 4:
                {
                    int req = msg.getInteger(pos);
                    NCRSDAddress proxy = address(msg, pos);
                    NCRSDProviderCriteria crit = new NCRSDProviderCriteria();
                    crit.deserialize(msg, pos);
                    if (cmd == 3)
                        connectProvider(from, req, proxy, crit);
                    else
                        startConnecting(from, req, proxy, crit);
                    break;
                }
                case 5:
                {
                    int req = msg.getInteger(pos);
                    int id = msg.getInteger(pos);
                    if (searches.remove(id) != null)
                        log("search " + id + " stopped");
                    from.send(reply(257, req));
                    break;
                }
                case 6:
                {
                    int req = msg.getInteger(pos);
                    NCRSDAddress prov = address(msg, pos);
                    NCRSDProviderInfo info = new NCRSDProviderInfo();
                    info.deserialize(msg, pos);
                    providerOnline(from, req, prov, info);
                    break;
                }
                case 7:
                {
                    int req = msg.getInteger(pos);
                    NCRSDAddress prov = address(msg, pos);
                    from.send(reply(257, req));
                    providerOffline(prov);
                    break;
                }
                case 8:     // envelope: [dest][src]...
                case 518:   // partner disconnected: [you][partner]
                {
                    NCRSDAddress dest = address(msg, pos);
                    if (cmd == 518)
                        unlink(dest, address(msg, pos));
                    SDConnection owner = owner(dest);
                    if (owner != null)
                        owner.send(data, data.length);
                    else
                        log("dropped message " + cmd + " for unknown " + dest);
                    break;
                }
                case 514:
                    leave(from);
                    break;
                default:
                    log("ignored message " + cmd + " from " + from.peer());
            }
        }
        catch (Exception e)
        {
            log("malformed message " + cmd + " from " + from.peer() + ": " + e);
        }
    }

    private void sdOnline(SDConnection from, int req)
    {
        if (from.addr == null)
        {
            NCRSDAddress a = new NCRSDAddress();
            a.setSDProviderID(SD_PROVIDER_ID);
            a.setSDID(nextSDID++);
            from.addr = a;
            processes.put(a.getSDID(), from);
            log("online " + a + " (" + from.peer() + ")");
        }
        NCRByteBuffer r = reply(261, req);
        r.addInteger(0);
        r.addByte((byte) 2);
        r.addByte((byte) 0);
        from.addr.serialize(r);
        from.send(r);
    }

    private void connectProvider(SDConnection from, int req, NCRSDAddress proxy, NCRSDProviderCriteria crit)
    {
        NCRSDAddress found = null;
        for (Map.Entry<NCRSDAddress, NCRSDProviderInfo> e : providers.entrySet())
        {
            if (e.getValue().match(crit))
            {
                found = e.getKey();
                break;
            }
        }
        NCRByteBuffer r = reply(260, req);
        if (found != null)
        {
            connect(proxy, found, false);
            r.addInteger(0);
            found.serialize(r);
        }
        else
        {
            log("connect " + proxy + ": no provider matches " + crit);
            r.addInteger(STATUS_NO_PROVIDER);
            new NCRSDAddress().serialize(r);
        }
        from.send(r);
    }

    private void startConnecting(SDConnection from, int req, NCRSDAddress proxy, NCRSDProviderCriteria crit)
    {
        int id = nextSearchID++;
        searches.put(id, new Search(from, proxy, crit));
        NCRByteBuffer r = reply(259, req);
        r.addInteger(0);
        r.addInteger(id);
        from.send(r);
        log("search " + id + " by " + proxy + " for " + crit);
        for (Map.Entry<NCRSDAddress, NCRSDProviderInfo> e : new ArrayList<Map.Entry<NCRSDAddress, NCRSDProviderInfo>>(providers.entrySet()))
        {
            if (e.getValue().match(crit))
                connect(proxy, e.getKey(), true);
        }
    }

    private void providerOnline(SDConnection from, int req, final NCRSDAddress prov, final NCRSDProviderInfo info)
    {
        providers.put(prov, info);
        NCRByteBuffer r = reply(258, req);
        r.addInteger(0);
        from.send(r);
        log("provider online " + prov + " " + info);
        // The provider's process registers it locally only once it has this reply, so the searches
        // that match it are served a moment later, else its 512 could find no registration yet.
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                synchronized (SDDaemon.this)
                {
                    if (providers.get(prov) != info)
                        return;
                    for (Search s : new ArrayList<Search>(searches.values()))
                    {
                        if (info.match(s.criteria))
                            connect(s.proxy, prov, true);
                    }
                }
            }
        }, 200L);
    }

    private void providerOffline(NCRSDAddress prov)
    {
        if (providers.remove(prov) == null)
            return;
        log("provider offline " + prov);
        for (Iterator<NCRSDAddress[]> i = links.iterator(); i.hasNext(); )
        {
            NCRSDAddress[] l = i.next();
            if (l[1].equals(prov))
            {
                i.remove();
                send(l[0], partnerMessage(l[0], prov));
            }
        }
    }

    // Connects proxy and provider: 512 to the provider, and 513 to the proxy for a connect-all search
    private void connect(NCRSDAddress proxy, NCRSDAddress prov, boolean toProxy)
    {
        boolean linked = false;
        for (NCRSDAddress[] l : links)
            linked |= l[0].equals(proxy) && l[1].equals(prov);
        if (linked && toProxy)
            return;     // a search connects each pair once
        if (!linked)
            links.add(new NCRSDAddress[] { proxy, prov });
        log("connect " + proxy + " -> provider " + prov + " " + providers.get(prov));
        NCRByteBuffer m = new NCRByteBuffer(34);
        m.addShortInteger((short) 512);
        prov.serialize(m);
        proxy.serialize(m);
        send(prov, m);
        if (toProxy)
        {
            m = new NCRByteBuffer(34);
            m.addShortInteger((short) 513);
            proxy.serialize(m);
            prov.serialize(m);
            send(proxy, m);
        }
    }

    private void unlink(NCRSDAddress a, NCRSDAddress b)
    {
        for (Iterator<NCRSDAddress[]> i = links.iterator(); i.hasNext(); )
        {
            NCRSDAddress[] l = i.next();
            if ((l[0].equals(a) && l[1].equals(b)) || (l[0].equals(b) && l[1].equals(a)))
                i.remove();
        }
    }

    // A process leaves (514 or its connection closed): its providers go offline, its searches end,
    // its links go, and the other processes get 514
    synchronized void leave(SDConnection c)
    {
        if (c.addr == null || processes.get(c.addr.getSDID()) != c)
            return;
        processes.remove(c.addr.getSDID());
        for (NCRSDAddress prov : new ArrayList<NCRSDAddress>(providers.keySet()))
        {
            if (owner(prov) == null)
                providerOffline(prov);
        }
        for (Iterator<Search> i = searches.values().iterator(); i.hasNext(); )
        {
            if (i.next().owner == c)
                i.remove();
        }
        for (Iterator<NCRSDAddress[]> i = links.iterator(); i.hasNext(); )
        {
            if (owner(i.next()[0]) == null)
                i.remove();
        }
        log("leave " + c.addr + " (" + c.peer() + ")");
        NCRByteBuffer m = new NCRByteBuffer(18);
        m.addShortInteger((short) 514);
        c.addr.serialize(m);
        for (SDConnection p : processes.values())
            p.send(m);
    }

    private SDConnection owner(NCRSDAddress a)
    {
        return a.getSDProviderID() == SD_PROVIDER_ID ? processes.get(a.getSDID()) : null;
    }

    private void send(NCRSDAddress to, NCRByteBuffer m)
    {
        SDConnection c = owner(to);
        if (c != null)
            c.send(m);
    }

    private static NCRSDAddress address(NCRByteBuffer msg, int[] pos) throws Exception
    {
        NCRSDAddress a = new NCRSDAddress();
        a.deserialize(msg, pos);
        return a;
    }

    private static NCRByteBuffer reply(int code, int req)
    {
        NCRByteBuffer r = new NCRByteBuffer(64);
        r.addShortInteger((short) code);
        r.addInteger(req);
        return r;
    }

    // 518 [you][partner]: you get connectionLost(partner)
    private static NCRByteBuffer partnerMessage(NCRSDAddress you, NCRSDAddress partner)
    {
        NCRByteBuffer m = new NCRByteBuffer(34);
        m.addShortInteger((short) 518);
        you.serialize(m);
        partner.serialize(m);
        return m;
    }
}
