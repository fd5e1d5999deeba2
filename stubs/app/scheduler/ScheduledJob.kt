// Stand-in for a service client's scheduled request (the library is not served): the client it calls.
package app.scheduler

import app.calls.ClientCall

class ScheduledJob(val client: ClientCall.Client)
