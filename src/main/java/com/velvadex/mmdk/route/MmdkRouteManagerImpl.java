/*
 * Implements the route manager by asking one MmdkRouteRetrieverFactory for a new retriever on each
 * call, casting it to the request type that call needs, and handing it with the callback and
 * argument to MmdkRequest.execute. The builder and the filter are plain new objects with no link
 * back to the manager.
 */
package com.velvadex.mmdk.route;

import android.content.Context;
import android.location.Location;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;

/**
 * The Route Manager over the SDK's route retrievers.
 */
public class MmdkRouteManagerImpl implements MmdkRouteManager {

    private final MmdkRouteRetrieverFactory mFactory;

    public MmdkRouteManagerImpl(Context context, MmdkSignature signature, int flags) {
        // The factory holds the application context, signature and flags, so every retriever built
        // by this manager shares them.
        mFactory = new MmdkRouteRetrieverFactory(context, signature, flags);
    }

    @Override
    public MmdkRouteBuilder getRouteBuilder() {
        return new MmdkRouteBuilder();
    }

    @Override
    public MmdkRequest createRoute(MmdkRouteData route, MmdkRouteDataCallback callback) {
        return MmdkRequest.execute((MmdkRouteRequestCreate) mFactory.getRetriever(
                MmdkRouteRetrieverFactory.SERVER_CREATE), callback, route);
    }

    @Override
    public MmdkRequest deleteRoute(MmdkRouteData route, MmdkRouteCallback callback) {
        // The route is wrapped in an array because the delete retrievers take several routes and
        // report the last one.
        return MmdkRequest.execute((MmdkRouteRequestDelete) mFactory.getRetriever(
                MmdkRouteRetrieverFactory.SERVER_DELETE), callback, new MmdkRoute[]{route});
    }

    @Override
    public MmdkRequest getRoute(long routeId, Location location, MmdkRouteDataCallback callback) {
        // Cast to the concrete Get type, not its base, so the location can be set before the
        // request runs; it may be null.
        Route31Retriever.Get rr = (Route31Retriever.Get) mFactory.getRetriever(MmdkRouteRetrieverFactory.SERVER_GET);
        rr.setLocation(location);
        return MmdkRequest.execute(rr, callback, routeId);
    }

    @Override
    public MmdkRequest getRoute(long routeId, MmdkRouteDataCallback callback) {
        return getRoute(routeId, null, callback);
    }

    @Override
    public MmdkRequest updateRoute(MmdkRouteData route, MmdkRouteDataCallback callback) {
        // SERVER_UPDATE gives the same Create class as creation, built with its update switch on.
        return MmdkRequest.execute((MmdkRouteRequestCreate) mFactory.getRetriever(
                MmdkRouteRetrieverFactory.SERVER_UPDATE), callback, route);
    }

    @Override
    public MmdkRouteFilter getRouteFilter() {
        return new MmdkRouteFilter();
    }

    @Override
    public MmdkRequest getRouteList(MmdkRouteFilter filter, MmdkRouteListCallback callback) {
        return MmdkRequest.execute((Route31Retriever.List31) mFactory.getRetriever(
                MmdkRouteRetrieverFactory.SERVER_LIST), callback, filter);
    }
}
