/*
 * Records group, name and version of every resolved mediation component into one set, and
 * getTpnInfoFor filters that set by network. It only reflects configurations already resolved when
 * it is called.
 */
package com.fyber.fairbid.plugin.adtransparency.utils

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.TpnMappings
import java.util.concurrent.ConcurrentHashMap
import org.gradle.api.Project

/**
 * Learns the mediation SDKs of a project, with their versions, from every dependency graph that
 * the build resolves.
 */
class TpnInfoCollector(project: Project) {

    data class TpnInfo(val group: String, val name: String, val version: String)

    /**
     * A thread-safe set; a module resolved in several configurations is kept once, since TpnInfo
     * compares by value.
     */
    private val tpnInfos = ConcurrentHashMap.newKeySet<TpnInfo>()

    init {
        /**
         * all also covers configurations created after the collector, so none are missed.
         */
        project.configurations.all { configuration ->
            configuration.incoming.afterResolve { dependencies ->
                dependencies.resolutionResult.allComponents
                        .filter { it.id.isFairBidMediation() }
                        .mapNotNull { it.moduleVersion }
                        .forEach { tpnInfos.add(TpnInfo(it.group, it.name, it.version)) }
            }
        }
    }

    fun getTpnInfoFor(network: MediationNetwork): List<TpnInfo> {
        // A group:name absent from TpnMappings gives null and never matches; every version found
        // for the network is returned.
        return tpnInfos.filter { TpnMappings.packageToTpn["${it.group}:${it.name}"] == network }
    }
}
