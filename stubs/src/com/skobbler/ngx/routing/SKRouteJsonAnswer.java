/* Stand-in for the offline map SDK (com.skobbler.ngx): an online route answer (never produced offline). */
package com.skobbler.ngx.routing;

public class SKRouteJsonAnswer {
}
