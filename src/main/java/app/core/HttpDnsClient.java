/*
 * Resolves one configured URL's host to a list of address records, preferring the HTTP DNS logic
 * object and falling back to the system resolver when it returns nothing. On first start,
 * requestDns runs a system lookup on the client's executor, marks the shared ready flag and
 * notifies when it finds addresses, then refreshes through HTTP DNS in the background. Later calls
 * go straight to HTTP DNS. The HTTP DNS object is created lazily: getHttpDns initializes it and
 * calls itself again once initialization reports back, and every result is stored through
 * setRecords on the base class.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import com.heytap.connect.Env;
import com.heytap.connect.TapConnectClient;
import com.heytap.connect_dns.HttpDnsLogic;
import com.heytap.httpdns.HttpDnsCore;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * 短平快地获取httpdns的iplist
 */
public final class HttpDnsClient extends BaseDnsHost {
    /**
     * Null until initClient assigns it; getHttpDns checks it to decide whether to initialize
     * first.
     */
    public HttpDnsLogic dnsLogic2;
    /**
     * Passed unchanged to the HTTP DNS logic at initialization; empty unless assigned from
     * outside.
     */
    public String extraParams;
    public final Context context2;
    public TapConnectClient connectClient;
    public final String dnsUrl;
    public Env env;


    public HttpDnsClient(Context contx, String dnsUrl,int dnsPort) {
        // Delegates with a timeout of 0 and a null marker.
        this(contx, dnsUrl, dnsPort, 0,null);
    }
    public HttpDnsClient(Context contx, String dnsUrl,int dnsPort,int timeout,DefaultConstructorMarker marker) {
        super(contx,dnsUrl,dnsPort,timeout);
        extraParams =  "";
        context2 = contx;
        this.dnsUrl = dnsUrl;
    }

    public final void getHttpDns(TapConnectClient client, Env env, boolean needUse, IpListCallback callback) {
        log( "getHttpDNS, dnsLogic is " + dnsLogic2);

        Uri uri = Uri.parse(getUrl());
        String host = uri.getHost();
        if (host == null) {
            host = "";
        }

        // Not yet initialized: the inner callback re-enters this method with the same arguments,
        // so the lookup runs only after initialization completes.
        if (dnsLogic2 == null) {
            initClient(client, env,getLogger(),new HttpDnsClientCallback() {
                @Override
                public void onHttpDnsClientInited() {
                    getHttpDns(client, env, needUse, callback);
                }
            });
        } else {
            log( "start request httpDns from : " + host  + " + dnsPort : " + getMaxRetries());
            List<IpInfo3> ipList;
            // A positive getMaxRetries() value selects dnsLogic2.k with that value; otherwise j is
            // called with the host alone.
            if (getMaxRetries() > 0){
                ipList = dnsLogic2 == null ? null : dnsLogic2.k(host,getMaxRetries());
            } else {
                ipList = dnsLogic2 == null ? null : dnsLogic2.j(host);
            }

            //如果通过httpdns没有拿到 ip记录，则使用本地默认dns
            log( "on httpDns lookup, ipList is " + ipList + " , needUse is " + needUse);
            // Both a null result and an empty result fall back to resolving dnsUrl through the
            // system resolver. The list is set once, whole: a connect may be reading the records
            // while a refresh runs (needUse false), and must not find them empty meanwhile.
            if (ipList == null || ipList.isEmpty() ){
                ipList = lookupLocalDns(dnsUrl);
                log( "on localDns getLocalDNS, ipList is " + ipList + " , needUse is " + needUse);
            }
            setRecords(ipList);

            // The callback fires on every completed lookup, but the ready flag is set and waiters
            // notified only when needUse is true; the background refresh from requestLocalDns
            // passes false, so it only replaces the records.
            if (callback != null) {
                callback.onIpListCallback();
            }
            if (needUse) {
                getReadyFlag().set(true);

                //通知回调，表示cm Dns解析成功
                notifyIfReady();
            }
        }
    }

    /**
     * Builds one record per address the system resolver returns for localUrl's host, each with
     * weight 1 and TTL 3600. A resolver exception is printed and leaves the list empty, so the
     * result is never null.
     */
    public final List<IpInfo3> lookupLocalDns(String localUrl) {
        Uri localUri = Uri.parse(localUrl);
        String host = localUri.getHost();

        log( "start request localDns from : " + host);
        List<InetAddress> inetAddressList = new ArrayList<>();

        try {
            inetAddressList = ArraysKt.toList(InetAddress.getAllByName(host));
            log( "on localDns lookup, inNetAddressList is " + inetAddressList );
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<IpInfo3> localList = new ArrayList<>();
        for (InetAddress sinetAddr : inetAddressList) {
            IpInfo3 dnsRecord = new IpInfo3();
            String hostName = sinetAddr.getHostName();
            dnsRecord.setHost(hostName);
            String hostAddress = sinetAddr.getHostAddress();
            dnsRecord.setIp(hostAddress);

            // Port precedence: getTimeoutMillis() if nonzero, else getMaxRetries() if nonzero,
            // else the scheme default. For example, with both zero and a URL beginning "https:"
            // the port is 443; a URL beginning with neither lowercase prefix leaves the port
            // unset.
            if (getTimeoutMillis() == 0) {
                if (getMaxRetries() != 0) {
                    dnsRecord.setPort(getMaxRetries());
                } else {
                    if (StringsKt.startsWith(localUrl, "http:", false)) {
                        dnsRecord.setPort(80);
                    } else if (StringsKt.startsWith(localUrl, "https:", false)) {
                        dnsRecord.setPort(443);
                    }
                }
            } else {
                dnsRecord.setPort(getTimeoutMillis());
            }

            dnsRecord.setInetAddress(sinetAddr);
            dnsRecord.setWeight(1);
            dnsRecord.setTtl(3600L);
            localList.add(dnsRecord);
        }

        return localList;

    }

    public final void requestLocalDns(final TapConnectClient client, final Env env, final IpListCallback callback) {
        log( "requestLocalDNS" );

        // The lookup runs on the client's executor rather than on the caller's thread.
        client.execute(new Runnable() {
            @Override
            public final void run() {
                long start = System.currentTimeMillis();
                setRecords(lookupLocalDns(dnsUrl));
                long cost = System.currentTimeMillis() - start;

                //本地域名解析不成功，则开始httpDns解析
                log( "getLocalDNS  finished,coast " +  cost);
                // An empty system result hands over to HTTP DNS with needUse true, which sets the
                // flag and notifies. Otherwise readiness is signalled at once from the system
                // result, and HTTP DNS then runs with needUse false and no callback, replacing the
                // records without a second notification.
                if (getRecords() == null || getRecords().isEmpty()) {
                    HttpDnsClient.this.log( "requestLocalDNS iplist is null. start " + "httpdns");
                    getHttpDns(client, env, true, callback);
                } else {
                    getReadyFlag().set(true);
                    notifyIfReady();

                    //通知回调，表示cm Dns解析成功
                    if (callback != null) {
                        callback.onIpListCallback();
                    }

                    getHttpDns(client, env, false, null);
                }

                // Runs on both branches, so later requestDns calls skip the system lookup.
                HttpDnsClient.this.clearFirstStart();

                return;
            }
        });
    };

    @Override
    public void initClient(TapConnectClient client, Env env,DnsLogger logger, HttpDnsClientCallback httpDnsClientCallback) {
        setLogger(logger);
        connectClient = client;
        this.env = env;

       // The init callback reports to the caller first and then runs onInitialized, which has no
       // body.
       dnsLogic2 = HttpDnsLogic.l.a(getContext(), client, env, logger,new HttpDnsInitCallback() {
            @Override
            public void onHttpDnsInitialized() {
                log( "onHttpDnsInitalized.");
                httpDnsClientCallback.onHttpDnsClientInited();
                onInitialized();
                return;

            }
        }, extraParams);
    }

    @Override
    public void requestDns(boolean needUse, IpListCallback callback) {
        log( "getDns,needUse is " + needUse);

        // needUse is only logged here; on both paths readiness ends up signalled once addresses
        // are stored.
        if (isFirstStart()) {
            requestLocalDns(connectClient, env,callback);
        } else {
            getHttpDns(connectClient, env, true, callback);
        }
    }

    @Override
    public void updateGslb(String url, String gslbValue) {
        // The GSLB value reaches the store only when the HTTP DNS logic exists; before
        // initialization it is not stored there.
        HttpDnsCore.GslbStore gslbStore = dnsLogic2 != null ? dnsLogic2.l() : null;
        if (gslbStore != null) {
            gslbStore.updateGslb(url,gslbValue);
        }
        List list = StringsKt.split(gslbValue, new String[]{","}, false, 0);
        if (!list.isEmpty()) {
            ((String) list.get(0)).equals("3");
        }
    }

    @Override
    public String getLogTag() {
        return "HttpDns";
    }

    public final void onInitialized() {
    }

}
