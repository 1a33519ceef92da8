/*
 * Marker type shared by the success and error response bodies.
 */
package com.solveren.shared.web;

interface IWebApiResponse {
}
