package com.velvadex.mmdk.route;

import android.content.Context;
import android.location.Location;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;

/**
 * The Route Manager over the SDK's route retrievers.
 */
public class MmdkRouteManagerImpl implements MmdkRouteManager {

    private final MmdkRouteRetrieverFactory mFactory;

    public MmdkRouteManagerImpl(Context context, MmdkSignature signature, int flags) {
        mFactory = new MmdkRouteRetrieverFactory(context, signature, flags);
    }

    @Override
    public MmdkRouteBuilder getRouteBuilder() {
        return new MmdkRouteBuilder();
    }

    @Override
    public MmdkRequest createRoute(MmdkRouteData route, MmdkRouteDataCallback callback) {
        MmdkRouteRequestCreate rr = (MmdkRouteRequestCreate) mFactory.getRetriever(MmdkRouteRetrieverFactory.SERVER_CREATE);
        rr.setCallback(callback);
        rr.execute(route);
        return request(rr);
    }

    @Override
    public MmdkRequest deleteRoute(MmdkRouteData route, MmdkRouteCallback callback) {
        MmdkRouteRequestDelete rr = (MmdkRouteRequestDelete) mFactory.getRetriever(MmdkRouteRetrieverFactory.SERVER_DELETE);
        rr.setCallback(callback);
        rr.execute(new MmdkRoute[]{route});
        return request(rr);
    }

    @Override
    public MmdkRequest getRoute(long routeId, Location location, MmdkRouteDataCallback callback) {
        Route31Retriever.Get rr = (Route31Retriever.Get) mFactory.getRetriever(MmdkRouteRetrieverFactory.SERVER_GET);
        rr.setLocation(location);
        rr.setCallback(callback);
        rr.execute(routeId);
        return request(rr);
    }

    @Override
    public MmdkRequest getRoute(long routeId, MmdkRouteDataCallback callback) {
        return getRoute(routeId, null, callback);
    }

    @Override
    public MmdkRequest updateRoute(MmdkRouteData route, MmdkRouteDataCallback callback) {
        MmdkRouteRequestCreate rr = (MmdkRouteRequestCreate) mFactory.getRetriever(MmdkRouteRetrieverFactory.SERVER_UPDATE);
        rr.setCallback(callback);
        rr.execute(route);
        return request(rr);
    }

    @Override
    public MmdkRouteFilter getRouteFilter() {
        return new MmdkRouteFilter();
    }

    @Override
    public MmdkRequest getRouteList(MmdkRouteFilter filter, MmdkRouteListCallback callback) {
        Route31Retriever.List31 rr = (Route31Retriever.List31) mFactory.getRetriever(MmdkRouteRetrieverFactory.SERVER_LIST);
        rr.setCallback(callback);
        rr.execute(filter);
        return request(rr);
    }

    /** @return a handle on the request while it runs, else null */
    private static MmdkRequest request(Retriever<?, ?, ?> rr) {
        return rr.isRunning() ? new MmdkRequest(rr) : null;
    }
}
